/*
 * Runs one server request on a background thread, chosen by the parent code given to the
 * constructor, stores the parsed results in local database tables, and reports back through a
 * Handler. run() reads the request parameters from the input Bundle under keys such as "userId",
 * "username", "password" and "checkcode", then calls one service method. Each service method
 * builds a Message whose what equals the request code and whose data Bundle carries an integer
 * "tag": 10 for success, -9 for an unknown host, -10 for another IOException or no data, -8 for
 * empty news, -7 for a failed auto login. The message is sent from a finally block when a handler
 * is set, so failures are reported too. Login and auto login also refresh the stored campus news
 * for the user before they report.
 */
package zh.autism.web_service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.beldavia.dao.CourseDao;
import com.beldavia.dao.GradeDao;
import com.beldavia.dao.OfficeInfoDao;
import com.beldavia.dao.PreferenceDao;
import com.beldavia.dao.SystemInfoDao;
import com.beldavia.dao.TeacherStudentDao;
import com.beldavia.dao.TermDao;
import com.beldavia.dao.TestDao;
import com.beldavia.dao.UserInfoDao;
import com.beldavia.syau.MainActivity;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import zh.autism.bean.CourseBean;
import zh.autism.bean.GradeBean;
import zh.autism.bean.InfoBean;
import zh.autism.bean.StudentBean;
import zh.autism.bean.TestBean;
import zh.autism.bean.UserInfoBean;
import zh.autism.bean.WeatherBean;
import zh.autism.xml.XmlParser;

/**
 * 子线程：与服务器交互的发送请求，接收返回的数据
 */
public class WebThread extends Thread {
    /**所属的父功能*/
    private int parent;
    /**
     * These codes pick the service in run() and are also reused as Message.what, so the handler
     * can tell which request a reply belongs to.
     */
    public static final int SYSTEM_INFORM = 21;     //获取校园新闻
    public static final int OFFICE_INFORM = 22;     //获取教务通知
    public static final int CHECK_CODE = 23;        //获取验证码
    public static final int LOGIN = 24;             //登陆
    public static final int STUDENT_GRADE = 25;
    public static final int STUDENT_COURSE = 26;
    public static final int STUDENT_TEST = 27;
    public static final int TEACHER_STUDENT = 28;
    public static final int TEACHER_COURSE = 29;
    public static final int TEACHER_TEST = 30;
    public static final int AUTO_LOGIN = 31;

    /**
     * iclient performs the network calls, handler receives the reply, data holds the input
     * parameters read in run(), and context is passed to every DAO that is opened.
     */
    private IClient iclient;
    private Handler handler;
    private Bundle data;
    private Context context;
    /**
     * Only stores the arguments; no request is made until the thread is started and run()
     * executes.
     */
    public WebThread(Context context, IClient iclient, Handler handler, Bundle data, int parent){
        this.context=context;
        this.iclient = iclient;
        this.handler = handler;
        this.data = data;
        this.parent=parent;
    }

    @Override
    public void run() {
        // A parent code that matches no case does nothing, and no message is sent.
        switch (this.parent){
            case SYSTEM_INFORM: {
                // userId may be null here; getSystemInformService turns null into an empty string
                // before the request.
                String userId = data.getString("userId");
                getSystemInformService(userId);
                break;
            }
            case WebThread.OFFICE_INFORM:
                getOfficeInformService();
                break;
            case WebThread.CHECK_CODE:
                getCheckCodeService();
                break;
            case WebThread.LOGIN: {
                String username = data.getString("username");
                String password = data.getString("password");
                String checkcode = data.getString("checkcode");
                loginService(username, password, checkcode);
                break;
            }
            case WebThread.STUDENT_GRADE: {
                String studentId = data.getString("userId");
                this.getStudentGradeService(studentId);
                break;
            }
            case WebThread.STUDENT_COURSE: {
                String studentId = data.getString("userId");
                this.getStudentCourseService(studentId);
                break;
            }
            case WebThread.STUDENT_TEST: {
                String studentId = data.getString("userId");
                this.getStudentTestService(studentId);
                break;
            }
            case WebThread.TEACHER_STUDENT: {
                String teacherId = data.getString("userId");
                this.getTeacherStudentService(teacherId);
                break;
            }
            case WebThread.TEACHER_COURSE: {
                String teacherId = data.getString("userId");
                this.getTeacherCourseService(teacherId);
                break;
            }
            case WebThread.TEACHER_TEST:{
                String teacherId = data.getString("userId");
                this.getTeacherTestService(teacherId);
                break;
            }
            case WebThread.AUTO_LOGIN: {
                String username = data.getString("username");
                String password = data.getString("password");
                this.autoLoginService(username, password);
                break;
            }
        }

    }

    /**
     * 更新校园新闻内容并存储到本地数据库
     * @param userId 用户的userId
     */
    private void updateSystemInfoService(String userId) {
        // Silent variant of the news fetch used after login: it sends no message, and an
        // IOException is only printed, so a failed refresh does not change the login's tag.
        try {
            Bundle bundle = iclient.getSystemInfoXml(userId);
            String infoXml = bundle == null ? null : bundle.getString("content");
            if (infoXml == null || "".equals(infoXml)){
                return;
            }
            //解析校园新闻内容，返回InfoBean集合
            List<InfoBean> infoBeanList = XmlParser.parseInfoXml(infoXml);
            SystemInfoDao systemInfoDao=new SystemInfoDao(context);
            // The table is emptied before the insert loop, so it holds only the items from this
            // fetch.
            systemInfoDao.clear();
            for (InfoBean infoBean : infoBeanList) {
                systemInfoDao.insert(infoBean);
            }
            //解析个性化新闻内容，返回UserInfoBean集合
            if (userId != null) {
                // Personal items are parsed from the same XML as the general news, keyed by the
                // userId passed in, which at login is the username.
                List<UserInfoBean> userInfoBeans = XmlParser.parserUserInfoXml(userId, infoXml);
                UserInfoDao userInfoDao = new UserInfoDao(context);
                userInfoDao.delete(); //删除原来的内容
                userInfoDao.insertAll(userInfoBeans);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取校园新闻内容
     * @param userId 用户userId
     */
    public void getSystemInformService(String userId){
        Message msg = new Message();
        msg.what=WebThread.SYSTEM_INFORM;
        Bundle data = null;         //用于回传信息的数据包，服务类线程的核心使命就是获取数据，然后将数据放入该数据包中
        try {
            String infoXml;
            // A null userId is sent to the server as an empty string.
            if(userId==null)userId="";
            data = iclient.getSystemInfoXml(userId);
            if(data!=null) {
                infoXml = data.getString("content");
                if (infoXml == null || "".equals(infoXml)){
                    // This return is inside the try, so the finally block still runs and the
                    // handler receives the server Bundle without any "tag" value.
                    return;
                }
                //解析校园新闻内容，返回InfoBean集合
                ArrayList<String> titles = new ArrayList<String>();
                List<InfoBean> infoBeanList = XmlParser.parseInfoXml(infoXml);
                SystemInfoDao systemInfoDao=new SystemInfoDao(context);
                // Clearing first means the news table reflects only the latest successful fetch.
                systemInfoDao.clear();
                for (InfoBean infoBean : infoBeanList) {
                    systemInfoDao.insert(infoBean);
                    titles.add(infoBean.getTitle());
                }
                //解析个性化新闻内容，返回UserInfoBean集合
                if (MainActivity.userId!=null) {
                    List<UserInfoBean> userInfoBeans = XmlParser.parserUserInfoXml(MainActivity.userId, infoXml);
                    UserInfoDao userInfoDao = new UserInfoDao(context);
                    userInfoDao.delete(); //删除原来的内容
                    userInfoDao.insertAll(userInfoBeans);
                }
                // The tag depends on the parsed count: zero InfoBeans gives -8, while three give a
                // "titles" list of three entries and tag 10.
                if(titles.size()==0){
                    data.putInt("tag", -8);     //新增内容为空
                }else {
                    data.putStringArrayList("titles", titles);
                    data.putInt("tag", 10);     //返回信息成功
                }
            } else {
                // A null Bundle from the server is replaced by a new one, so the handler always
                // gets a non-null data Bundle on this path.
                data = new Bundle();
                data.putInt("tag", -10);     //未获取到数据
            }
        }catch (UnknownHostException e){
            data = new Bundle();
            data.putInt("tag", -9);      //网络连接错误
        }catch(IOException e){
            data = new Bundle();
            data.putInt("tag", -10);     //其他异常
        }finally{
            msg.setData(data);
            if(this.handler!=null)
                handler.sendMessage(msg);
        }
    }

    /**
     * 获取教务通知内容
     */
    public void getOfficeInformService(){
        // With no handler the whole method is skipped, so no request is made and neither the
        // notices nor the weather are updated.
        if(this.handler!=null) {
            Message msg = new Message();
            msg.what = WebThread.OFFICE_INFORM;
            Bundle data = null;         //用于回传信息的数据包
            try {
                String infoXml;
                data = iclient.getOfficeInformXML();
                if (data != null) {
                    infoXml = data.getString("content");
                    // Empty or missing content leaves the stored notices and weather unchanged,
                    // yet the tag below is still 10.
                    if (infoXml != null && !"".equals(infoXml)) {
                        //解析教务通知内容，返回InfoBean集合
                        List<InfoBean> infoBeans = XmlParser.parseInfoXml(infoXml);
                        OfficeInfoDao officeInfoDao = new OfficeInfoDao(context);
                        officeInfoDao.clear();
                        for (InfoBean infoBean : infoBeans) {
                            officeInfoDao.insert(infoBean);
                        }
                        //解析天气内容，返回WeatherBean
                        WeatherBean weatherBean=XmlParser.parseWeatherXml(infoXml);
                        PreferenceDao preferenceDao=new PreferenceDao(context);
                        preferenceDao.insertWeather(weatherBean);
                    }
                    data.putInt("tag", 10);
                } else {
                    data = new Bundle();
                    data.putInt("tag", -10);     //未获取到数据
                }
            }catch (UnknownHostException e){
                data = new Bundle();
                data.putInt("tag", -9);      //网络连接错误
            }catch(IOException e){
                data = new Bundle();
                data.putInt("tag", -10);     //其他异常
            }finally{
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * 获取验证码内容
     */
    private void getCheckCodeService(){
        Message msg = new Message();
        msg.what = WebThread.CHECK_CODE;
        Bundle data = null;         //用于回传信息的数据包
        try {
            // The server Bundle is passed on as it is, with the tag added to it.
            data = iclient.getCheckCodeFromServer();
            data.putInt("tag", 10);
        }catch (UnknownHostException e){
            data = new Bundle();
            data.putInt("tag", -9);      //网络连接错误
        }catch(IOException e){
            data = new Bundle();
            data.putInt("tag", -10);     //其他异常
        }finally{
            msg.setData(data);
            if(this.handler!=null)
                handler.sendMessage(msg);
        }
    }

    /**
     * 用户登录
     * @param username  学号
     * @param password  密码
     * @param checkcode 对应验证码
     */
    private void loginService(String username,String password,String checkcode){
        Message msg = new Message();
        msg.what = WebThread.LOGIN;
        Bundle data = null;         //用于回传信息的数据包
        try {
            // The three-argument login sends the check code that the user entered from the
            // CHECK_CODE reply.
            data = iclient.login(username, password, checkcode);
            // The news refresh runs before the tag is set, so by the time the handler sees tag 10
            // the personal news for this username is stored.
            this.updateSystemInfoService(username); //把学生个性化信息更新了
            data.putInt("tag", 10);
        }catch (UnknownHostException e){
            data = new Bundle();
            data.putInt("tag", -9);      //网络连接错误
        }catch(IOException e){
            data = new Bundle();
            data.putInt("tag", -10);     //其他异常
        }finally{
            msg.setData(data);
            if(this.handler!=null)
                handler.sendMessage(msg);
        }
    }

    /**
     * 自动登陆
     * @param username 学号
     * @param password 密码
     */
    private void autoLoginService(String username,String password){
        Message msg = new Message();
        msg.what = WebThread.AUTO_LOGIN;
        Bundle data = null;         //用于回传信息的数据包
        try {
            // Auto login uses the two-argument login, without a check code.
            data = iclient.login(username,password);
            this.updateSystemInfoService(username); //把学生个性化信息更新了
            data.putInt("tag", 10);
        }catch (UnknownHostException e){
            data = new Bundle();
            data.putInt("tag", -9);      //网络连接错误
        }catch(IOException e){
            data = new Bundle();
            data.putInt("tag", -10);     //其他异常
        }catch (NullPointerException e){
            data = new Bundle();
            data.putInt("tag", -7);      //自动登陆失败
        }finally{
            msg.setData(data);
            if(this.handler!=null)
                handler.sendMessage(msg);
        }
    }

    /**
     * 获取学生成绩
     * @param studentId 学号
     */
    private void getStudentGradeService(String studentId){
        Message msg = new Message();
        msg.what = WebThread.STUDENT_GRADE;
        Bundle data = null;         //用于回传信息的数据包
        try {
            String gradeXml;
            // The grade request takes no student argument; the studentId is used only to tag the
            // parsed rows.
            data = iclient.getGradeXML();
            if (data != null) {
                gradeXml=data.getString("gradeXml");
                if (gradeXml != null && !"".equals(gradeXml)) {
                    //解析学生成绩内容，返回GradeBean集合
                    List<GradeBean> gradeBeanList=XmlParser.parseGradeXml(studentId,gradeXml);
                    GradeDao gradeDao = new GradeDao(context);
                    TermDao termDao = new TermDao(context);
                    // Both grade and term tables are emptied before refilling, so term rows are
                    // rebuilt from the grades of this fetch only.
                    gradeDao.clear();
                    termDao.clear();
                    for(GradeBean gradeBean:gradeBeanList){
                        // The existence check keeps one term row per term name and student; for
                        // example, ten grades spread over two terms insert two term rows.
                        if(!termDao.existByTermNameAndStudentId(gradeBean.getTerm(),studentId))
                            termDao.insert(gradeBean.getTerm(),studentId);
                    }
                    // All grades are written in one insert call after the term rows.
                    gradeDao.insert(gradeBeanList);
                }
                // Empty or missing grade XML still yields tag 10, and the stored tables are left
                // untouched in that case.
                data.putInt("tag", 10);
            } else {
                data = new Bundle();
                data.putInt("tag", -10);     //未获取到数据
            }
        }catch (UnknownHostException e){
            data = new Bundle();
            data.putInt("tag", -9);      //网络连接错误
        }catch(IOException e){
            data = new Bundle();
            data.putInt("tag", -10);     //其他异常
        }finally{
            msg.setData(data);
            if(this.handler!=null)
                handler.sendMessage(msg);
        }
    }

    /**
     * 获得学生考试信息
     * @param studentId 学号
     */
    private void getStudentTestService(String studentId){
        Message msg = new Message();
        msg.what = WebThread.STUDENT_TEST;
        Bundle data = null;         //用于回传信息的数据包
        try {
            String testXml;
            data = iclient.getTestXML();
            if (data != null) {
                testXml=data.getString("testXml");
                if (testXml != null && !"".equals(testXml)) {
                    //解析考试内容，返回TestBean集合
                    List<TestBean> testbeans=XmlParser.parseTestXml(studentId,testXml);
                    TestDao testDao=new TestDao(context);
                    // Only this student's tests are removed, so rows stored for other students
                    // stay in the table.
                    testDao.clearByStudentId(studentId);
                    List<TestBean> testBeanList=new ArrayList<TestBean>();
                    for(TestBean testBean:testbeans){
                        // The check runs against the table before any of this batch is inserted,
                        // so it only skips courses already stored, not repeats within the new
                        // list.
                        if(!testDao.existByStudentIdAndCourse(studentId,testBean.getCourse()))
                            testBeanList.add(testBean);
                    }
                    testDao.insert(testBeanList);
                }
                data.putInt("tag", 10);
            } else {
                data = new Bundle();
                data.putInt("tag", -10);     //未获取到数据
            }
        }catch (UnknownHostException e){
            data = new Bundle();
            data.putInt("tag", -9);      //网络连接错误
        }catch(IOException e){
            data = new Bundle();
            data.putInt("tag", -10);     //其他异常
        }finally{
            msg.setData(data);
            if(this.handler!=null)
                handler.sendMessage(msg);
        }
    }

    /**
     * 获得学生课表
     * @param studentId 学号
     */
    private void getStudentCourseService(String studentId){
        Message msg = new Message();
        msg.what = WebThread.STUDENT_COURSE;
        Bundle data = null;         //用于回传信息的数据包
        try {
            data = iclient.getCourseXML();
            // The course XML is read from the "courseXml" key of the server Bundle.
            String courseXml=data.getString("courseXml");
            List<CourseBean> courseBeans = XmlParser.parseCourseXml(studentId,courseXml);
            CourseDao courseDao=new CourseDao(context);
            // Old courses for this student are removed only when some exist, so the new list
            // replaces them.
            if (courseDao.findByStudentId(studentId).size() != 0) {
                courseDao.clearByStudentId(studentId);
            }
            List<CourseBean> courseBeanList=new ArrayList<CourseBean>();
            for(CourseBean courseBean:courseBeans){
                // Courses that existByBean reports as stored, including ones saved under another
                // id, are left out of the insert.
                if (!courseDao.existByBean(courseBean))
                    courseBeanList.add(courseBean);
            }
            courseDao.insert(courseBeanList);
            data.putInt("tag", 10);
        }catch (UnknownHostException e){
            data = new Bundle();
            data.putInt("tag", -9);      //网络连接错误
        }catch(IOException e){
            data = new Bundle();
            data.putInt("tag", -10);     //其他异常
        }finally{
            msg.setData(data);
            if(this.handler!=null)
                handler.sendMessage(msg);
        }
    }

    /**
     * 获取教师的学生信息
     * @param teacherId 教师工号
     */
    private void getTeacherStudentService(String teacherId){
        Message msg = new Message();
        msg.what = WebThread.TEACHER_STUDENT;
        Bundle data = null;         //用于回传信息的数据包
        try {
            data = iclient.getTeacherStudentXml();
            // The student list is read from the "teacherStudentXml" key and parsed with the
            // teacherId.
            String teacherStudentXml=data.getString("teacherStudentXml");
            List<StudentBean> studentBeans = XmlParser.parserTeacherStudentXml(teacherId, teacherStudentXml);
            TeacherStudentDao teacherStudentDao=new TeacherStudentDao(context);
            // The stored students are replaced by this fetch, under one lock, so two fetches at
            // once do not both add the same students.
            synchronized (TeacherStudentDao.class) {
                teacherStudentDao.clear();
                teacherStudentDao.insert(studentBeans);
            }
            data.putInt("tag", 10);
        }catch (UnknownHostException e){
            data = new Bundle();
            data.putInt("tag", -9);      //网络连接错误
        }catch(IOException e){
            data = new Bundle();
            data.putInt("tag", -10);     //其他异常
        }finally{
            msg.setData(data);
            if(this.handler!=null)
                handler.sendMessage(msg);
        }
    }

    /**
     * 获取教师端课表
     * @param teacherId 教师工号
     */
    private void getTeacherCourseService(String teacherId){
        Message msg = new Message();
        msg.what = WebThread.TEACHER_COURSE;
        Bundle data = null;         //用于回传信息的数据包
        try {
            data = iclient.getTeacherCourseXml();
            String teacherCourseXml=data.getString("teacherCourseXml");
            List<CourseBean> teacherCourseBeans=XmlParser.parseCourseXml(teacherId,teacherCourseXml);
            CourseDao courseDao=new CourseDao(context);
            // Courses are inserted only when none are stored for this teacher yet; once any exist,
            // a later fetch stores nothing, though it still reports tag 10.
            if (courseDao.findByTeacherId(teacherId).size() == 0) {
                List<CourseBean> courseBeans = new ArrayList<CourseBean>();
                for (CourseBean courseBean : teacherCourseBeans) {
                    if (!courseDao.existByBean(courseBean))
                        courseBeans.add(courseBean);
                }
                courseDao.insert(courseBeans);
            }
            data.putInt("tag", 10);
        }catch (UnknownHostException e){
            data = new Bundle();
            data.putInt("tag", -9);      //网络连接错误
        }catch(IOException e){
            data = new Bundle();
            data.putInt("tag", -10);     //其他异常
        }finally{
            msg.setData(data);
            if(this.handler!=null)
                handler.sendMessage(msg);
        }
    }

    /**
     * 获取教师考试信息
     * @param teacherId 教师工号
     */
    private void getTeacherTestService(String teacherId){
        Message msg = new Message();
        msg.what = WebThread.TEACHER_TEST;
        Bundle data = null;         //用于回传信息的数据包
        try {
            // The teacher test Bundle is forwarded to the handler without parsing or storing
            // anything.
            data = iclient.getTeacherTestXml();
            data.putInt("tag", 10);
        }catch (UnknownHostException e){
            data = new Bundle();
            data.putInt("tag", -9);      //网络连接错误
        }catch(IOException e){
            data = new Bundle();
            data.putInt("tag", -10);     //其他异常
        }finally{
            msg.setData(data);
            if(this.handler!=null)
                handler.sendMessage(msg);
        }
    }
}
