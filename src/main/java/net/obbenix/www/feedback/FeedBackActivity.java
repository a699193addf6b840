/*
 * Collects a feedback message, a contact email, a good/bad rating and an optional image, then
 * hands them to a FeedBackSender and waits for its callback. A submit click validates the input,
 * shows a loading dialog and builds a FeedBackBean. The sender then calls onSubmitSuccess, which
 * closes the screen, or onSubmitFailure, which leaves it open. Between onActivityResult and the
 * submit click, the picked image file is kept as the tag of imageUrlView. When the contact field
 * is left empty, an email taken from the device accounts is used instead.
 */
package net.obbenix.www.feedback;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.obbenix.library.AppPaths;
import com.selmera.personalise.b.ToastHelper;
import net.obbenix.www.R;
import net.obbenix.www.contans.bean.FeedBackBean;
import net.obbenix.www.feedback.send.FeedBackCallback;
import net.obbenix.www.feedback.send.FeedBackSender;
import net.obbenix.www.feedback.send.FeedBackSenderImpl;
import net.obbenix.www.ui.LoadingDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedBackActivity extends AppCompatActivity implements FeedBackCallback {

    private View deleteButton;
    private TextView imageUrlView;
    private TextView attachButton;
    private TextView commitButton;
    private EditText contentInput;
    private EditText contactInput;
    private Toolbar toolbar;
    /**
     * URL-encoded (UTF-8) copy of the description, rewritten on each submit just before it is put
     * into the bean.
     */
    private String encodedDescription;
    private CheckBox goodCheck;
    private CheckBox badCheck;
    private FeedBackBean feedBack;
    private LoadingDialog loadingDialog;
    private FeedBackSender sender;
    //选择图片的请求码
    private int requestCode = 101;
    /**
     * Fallback contact taken from the first device account in loadAccountEmail; stays null when
     * there is no account or its name has no '@'.
     */
    private String contactEmail = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        goodCheck = (CheckBox) findViewById(R.id.cb_good);
        badCheck = (CheckBox) findViewById(R.id.cb_bad);

        deleteButton = findViewById(R.id.btn_feeback_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the tag is what drops the attachment, because the submit handler reads
                // the file from the tag, not from the visible text.
                imageUrlView.setTag(null);
                imageUrlView.setText("");
            }
        });

        goodCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the listener below, this makes the two boxes act like radio buttons: a
                // click always leaves the clicked box checked, even if it was already checked, and
                // the other one unchecked.
                goodCheck.setChecked(true);
                badCheck.setChecked(false);
            }
        });

        badCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goodCheck.setChecked(false);
                badCheck.setChecked(true);
            }
        });

        commitButton = (TextView) findViewById(R.id.feedback_commit);
        attachButton = (TextView) findViewById(R.id.feedback_image);
        Drawable drawable = getResources().getDrawable(R.drawable.affixture_icon);
        int drawableSize = (int) getResources().getDimension(R.dimen.feed_back_image_size);
        // setCompoundDrawables needs explicit bounds, so the icon is sized square to the
        // feed_back_image_size dimension.
        drawable.setBounds(0, 0, drawableSize, drawableSize);
        //设置上下左右的drawable
        attachButton.setCompoundDrawables(drawable, null, null, null);
        imageUrlView = (TextView) findViewById(R.id.feedback_image_url);
        contactInput = (EditText) findViewById(R.id.contact_content);
        contentInput = (EditText) findViewById(R.id.feedback_content);
        sender = new FeedBackSenderImpl(this);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String emailTips = getString(R.string.feedback_email_tips);
                // Validate the description and a contact address are not empty
                if (TextUtils.isEmpty(contentInput.getText().toString().trim())
                        || (TextUtils.isEmpty(contactEmail) && TextUtils.isEmpty(contactInput.getText()))
                        ) {
                    //反馈输入内容不完整或联系邮箱不完整
                    ToastHelper.showLong(FeedBackActivity.this, getString(R.string.feedback_cannot_empty));
                } else {
                    // The description is sent untrimmed; the trim above only decides whether it
                    // counts as empty.
                    String description = contentInput.getText().toString();
                    String contact = contactInput.getText().toString();
                    //邮箱不合法
                    if (!TextUtils.isEmpty(contact) && !isValidEmail(contact)) {
                        ToastHelper.showLong(FeedBackActivity.this, emailTips);
                        return;
                    }
                    // The dialog is created on the first submit and reused on later ones until
                    // onDestroy drops the reference.
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(FeedBackActivity.this);
                        loadingDialog.setText(getString(R.string.progressdialog_loading));
                    }
                    loadingDialog.show();
                    feedBack = new FeedBackBean();
                    // Anything other than a checked good box, including neither box checked, is
                    // sent as score 0.
                    if(goodCheck.isChecked()){
                        feedBack.setScore("1");
                    } else {
                        feedBack.setScore("0");
                    }
                    try {
                        encodedDescription = URLEncoder.encode(description, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    feedBack.setEmail(getContactEmail());
                    feedBack.setDescription(encodedDescription);
                    feedBack.setSysVersion(Build.VERSION.SDK_INT + "");
                    feedBack.setFlyVersion(AppPaths.AppInfo.getVersionCode() + "");
                    feedBack.setPhoneModel(Build.MODEL);
                    // The tag holds a File only after a successful pick and is null after delete
                    // or when nothing was picked, which sends the request without an attachment.
                    File uploadImage = imageUrlView.getTag() != null ? (File) imageUrlView.getTag() : null;
                    feedBack.setUploadImage(uploadImage);
                    // The result arrives later through onSubmitSuccess or onSubmitFailure, and the
                    // dialog stays up until then.
                    sender.sendFeedBack(feedBack);
                }
            }
        });
        attachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });
        loadAccountEmail();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow is handled here, mapped to back; other items go to the
        // superclass, whose result is returned.
        boolean used = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                used = super.onOptionsItemSelected(item);
                break;
        }
        return used;
    }

    public void pickImage() {
        //want the user to select a particular piece of data from a list and return it
        Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The same requestCode field is compared in onActivityResult to recognise this pick.
        startActivityForResult(pickPhoto, requestCode);
    }

    @Override
    public void onSubmitSuccess() {
        ToastHelper.showShort(FeedBackActivity.this, getString(R.string.feedback_success));
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        FeedBackActivity.this.finish();
        FlurryAgent.logEvent("Submit feedback - success");
    }

    @Override
    public void onSubmitFailure() {
        if (loadingDialog != null) {
            ToastHelper.showShort(FeedBackActivity.this, getString(R.string.feedback_fail));
            loadingDialog.dismiss();
        }
        FlurryAgent.logEvent("Submit feedback - failed");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sender != null) {
            // detach clears the sender's callback field; a task already started keeps its own weak
            // reference taken when it began.
            sender.detach();
            sender = null;
        }
        loadingDialog = null;
    }

    //接收选择图片的结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick (resultCode not RESULT_OK) or a null intent leaves the current
        // attachment unchanged.
        if (requestCode == this.requestCode && resultCode == RESULT_OK
                && null != data) {
            //返回的数据是uri资源定位符
            Uri selectedImage = data.getData();
            // The DATA column of the media store holds the image's file-system path, which is
            // later opened as a File.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};//对应去系统库里面查找
            Cursor cursor = getContentResolver().query(
                    selectedImage, filePathColumn, null, null, null);
            String picturePath = null;
            //游标指向数据库中返回数据的第一条 这个方法比移动到下一条更简单
            if (cursor != null && cursor.moveToFirst()) {
                //获取查询到的那项的图片索引地址
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                //通过索引地址获取资源绝对地址
                picturePath = cursor.getString(columnIndex);
            }
            // Closed whether or not a row was found.
            if (cursor != null) {
                cursor.close();
            }

            // No row, an empty path or a missing file changes nothing, so an earlier attachment
            // stays.
            if(!TextUtils.isEmpty(picturePath)) {
                File image = new File(picturePath);
                if(image.exists()) {
                    imageUrlView.setText(image.getName());
                    imageUrlView.setTag(image);
                }
            }
        }
    }

    /**
     * 从账户中获取邮箱
     */
    private void loadAccountEmail() {
        // Only the first account in the returned array is considered; a later account with an
        // email-like name is ignored.
        Account[] accounts = AccountManager.get(getApplicationContext()).getAccounts();
        if (accounts.length > 0) {
            Account account = accounts[0];
            // A name without '@' is not taken as an email, so contactEmail stays null and the hint
            // keeps its layout value.
            if (account.name.contains("@")) {
                contactEmail = account.name;
                contactInput.setHint(account.name);
            }
        }
    }

    /**
     * Returns the typed contact if it is non-empty, else contactEmail, which may be null.
     */
    private String getContactEmail() {
        String devEmail;
        if (!TextUtils.isEmpty(contactInput.getText())) {
            devEmail = contactInput.getText().toString();
        } else {
            devEmail = contactEmail;
        }
        return devEmail;
    }

    private boolean isValidEmail(String email) {
        //^开头 $结尾
        //[A-Za-z0-9]最少有一个数字或字母,
        //[\w\._]*表示\w(数字、字母或下划线）\.（点）或_（下划线）出现零次或多次
        //[a-zA-Z0-9]+表示数字或字母出现一次或多次
        //@分割 [a-zA-Z0-9_-]表示数字 字母 下划线或者-出现一次或多次 不可以为空
        //(\\.[a-zA-Z0-9_-]{2,4}+)表示.字母 下划线或者-出现2到4位
        boolean salida = true;
        String expression = "^[A-Za-z0-9][\\w\\._]*[a-zA-Z0-9]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]{2,4}+)+$";
        CharSequence inputStr = email;
        //Patter类是java正则表达式的API
        Pattern pattern = Pattern.compile(expression);
        //Matcher 用于测试模式匹配。通常是通过调用 Pattern.matcher(CharSequence) 方法获取 Matcher 对象。
        Matcher matcher = pattern.matcher(inputStr);
        //matches() 用来测试整个输入CharSequence与指定模式是否匹配
        if (matcher.matches()) {
            salida = true;
        } else {
            salida = false;
        }
        return salida;
    }
}
