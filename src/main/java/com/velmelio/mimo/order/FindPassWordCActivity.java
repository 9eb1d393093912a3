/*
 * Confirms that a recovery email was sent, showing the address passed in the "emailTV" extra and
 * telling the user to follow the link in that email. Both the back button and the complete button
 * only close the screen.
 */
package com.velmelio.mimo.order;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmelio.mimo.R;
import com.velmelio.mimo.activity.BaseActivity;

public class FindPassWordCActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout back;
    private TextView middle_tv;
    private TextView emailTV;
    private Button completeBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        back = findViewById(R.id.back);
        middle_tv = findViewById(R.id.middle_tv);
        middle_tv.setText("找回密码");
        emailTV = findViewById(R.id.emailTV);
        completeBtn = findViewById(R.id.completeBtn);
        // If the extra is absent, `getStringExtra` returns null and the string concatenation shows
        // "null" in the text.
        emailTV.setText("请到"+getIntent().getStringExtra("emailTV")+"查阅来自米莫的邮件\n点击邮件中的链接重设您的登录密码");
        completeBtn.setOnClickListener(this);
        back.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // Completing does the same as going back; the password reset itself happens through
            // the emailed link.
            case R.id.completeBtn:
               finish();
                break;
        }
    }
}
