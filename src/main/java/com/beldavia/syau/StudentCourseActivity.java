package com.beldavia.syau;

import android.app.Activity;
import android.os.Bundle;

public class StudentCourseActivity extends Activity {
    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        // 7 is Window.FEATURE_CUSTOM_TITLE; it must be requested before setContentView or the call
        // throws.
        requestWindowFeature(7);
        setContentView(R.layout.activity_student_course);
        // Custom title layout can only be set after setContentView.
        getWindow().setFeatureInt(7, R.layout.activity_student_course_title);
    }
}
