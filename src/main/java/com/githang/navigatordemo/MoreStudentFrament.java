/*
 * Builds the "me" screen: a list of extra items read from MoreItemDao, the stored version text,
 * and four tappable rows for version, logout, exit and about. onCreateView caches the root view so
 * this setup runs once per fragment instance. One MyListener dispatches by view id. About opens
 * AboutActivity. Logout and exit each ask for confirmation in a dialog and stop WebService before
 * clearing the login and restarting MainActivity, or before killing the process.
 */
package com.githang.navigatordemo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldavia.dao.MoreItemDao;
import com.beldavia.dao.PreferenceDao;
import com.beldavia.dao.VersionDao;
import com.beldavia.syau.AboutActivity;
import com.beldavia.syau.MainActivity;
import com.beldavia.syau.MoreItemAdapter;
import com.beldavia.syau.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zh.autism.bean.MoreItemBean;
import zh.autism.web_service.WebService;

/**
 * “我”的界面
 */
public class MoreStudentFrament extends BaseFragment {

    private View rootView;

    private MainActivity mainActivity;

    private ListView lvMore;

    private TextView tvVersion;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mainActivity = (MainActivity) activity;
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view and its setup are kept across view recreation. A cached view is detached from
        // its old parent because a view cannot be added to a second parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_student_more,
                    null, false);
            initFragment();
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @SuppressWarnings("deprecation")
    private void initFragment() {
        lvMore = (ListView) rootView.findViewById(R.id.lvMore);
        MoreItemDao moreItemDao = new MoreItemDao(mainActivity);
        List<MoreItemBean> moreItemBeans = moreItemDao.findAll();
        // lvMore is made visible only inside setListView, so this call is skipped when the DAO
        // returns null or no items.
        if (moreItemBeans != null && moreItemBeans.size() > 0) {
            setListView(moreItemBeans);
        }

        // One listener serves all four rows and tells them apart by view id in its switch.
        MyListener myListener = new MyListener();
        rootView.findViewById(R.id.llVersion).setOnClickListener(myListener);
        rootView.findViewById(R.id.llLoginOut).setOnClickListener(myListener);
        // llVersion is registered too, but the switch has no case for it, so a tap there does
        // nothing.
        rootView.findViewById(R.id.llExit).setOnClickListener(myListener);
        rootView.findViewById(R.id.llAbout).setOnClickListener(myListener);

        tvVersion = (TextView) rootView.findViewById(R.id.tvVersion);

        VersionDao versionDao = new VersionDao(mainActivity);
        String version = versionDao.findVersion();
        if (version != null) {
            // The stored version uses A where dots are shown, so a stored 1A2 is displayed as 1.2.
            // When no version is stored, the text view keeps its layout default.
            tvVersion.setText(version.replace("A", "."));
        }
    }

    /**
     * 配置ListView，显示各个选项
     */
    private void setListView(List<MoreItemBean> moreItemBeans) {
        lvMore.setVisibility(View.VISIBLE);

        // Each row becomes a map with name and link keys, in the order the DAO returned the items,
        // for MoreItemAdapter to render.
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (MoreItemBean bean : moreItemBeans) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("name", bean.getName());
            map.put("link", bean.getLink());
            list.add(map);
        }
        MoreItemAdapter adapter = new MoreItemAdapter(mainActivity, list);
        lvMore.setAdapter(adapter);
    }

    private class MyListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.llAbout:
                    Intent intent = new Intent();
                    intent.setClass(mainActivity, AboutActivity.class);
                    mainActivity.startActivity(intent);
                    break;
                case R.id.llLoginOut:
                    AlertDialog.Builder builder1 =
                            new AlertDialog.Builder(mainActivity);
                    builder1.setMessage("确认注销吗？");
                    builder1.setTitle("提示");
                    builder1.setPositiveButton("确认",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // WebService is stopped before the login record is cleared.
                                    Intent intent = new Intent();
                                    intent.setClass(mainActivity,
                                            WebService.class);
                                    mainActivity.stopService(intent);
                                    dialog.dismiss();
                                    PreferenceDao preferenceDao = new PreferenceDao(
                                            mainActivity);
                                    // Clearing the saved record and resetting the static
                                    // currentUser, userId and tag fields means the restarted
                                    // MainActivity starts with no logged-in user.
                                    preferenceDao.clearRecordLogin();
                                    MainActivity.currentUser = MainActivity.NO_USER;
                                    MainActivity.userId = null;
                                    MainActivity.tag = true;
                                    // MainActivity finishes and is then started again from this
                                    // fragment, so the user lands on a fresh instance.
                                    mainActivity.finish();

                                    Intent intent1 = new Intent();
                                    intent1.setClass(mainActivity,
                                            MainActivity.class);
                                    startActivity(intent1);

                                    Toast.makeText(mainActivity, "注销成功",
                                            Toast.LENGTH_LONG).show();
                                }
                            });
                    builder1.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder1.create().show();
                    break;
                case R.id.llExit:
                    AlertDialog.Builder builder2 =
                            new AlertDialog.Builder(mainActivity);
                    builder2.setMessage("确认退出吗？");
                    builder2.setTitle("提示");
                    builder2.setPositiveButton("确认",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // The service is stopped before the process is killed. Nothing
                                    // after killProcess runs, so no further cleanup happens here.
                                    Intent intent = new Intent();
                                    intent.setClass(mainActivity,
                                            WebService.class);
                                    mainActivity.stopService(intent);
                                    dialog.dismiss();
                                    android.os.Process
                                            .killProcess(android.os.Process.myPid());

                                }
                            });
                    builder2.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder2.create().show();
                // The exit case has no break of its own and falls through to this break, which has
                // the same effect.
                default:
                    break;
            }
        }

    }
}
