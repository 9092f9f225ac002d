/*
 * Runs sign-in and sign-up for the chat client: password login, SMS-code login, registration with
 * an optional invite code, and automatic entry when the stored device number still matches the
 * server's. onCreate wires the buttons and switches between the login, SMS and registration
 * layouts by toggling visibility and the register and vericodeLogin flags. Each server call is an
 * asynchronous OkHttp request whose callback runs off the UI thread, so every view change is
 * posted through runOnUiThread. A successful login or registration fills UserInfo and ShareUtil,
 * saves a head image to the cache directory, starts MainActivity and finishes this screen. The SMS
 * code fetched by getVericode is kept in gVericode and checked locally by comparisonVericode
 * before a code login or a registration is sent.
 */
package com.example.chatui

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.InputFilter
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.example.chatui.http.Http
import com.example.chatui.userInfo.UserInfo
import com.example.chatui.util.ShareUtil
import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class LoginActivity : AppCompatActivity() {

    /**
     * Set by the privacy dialog's scroll listener. isScrollToEnd gates the agree button.
     * privateRead marks that the first document was agreed to, so the next agreement is saved
     * instead of opening another dialog.
     */
    var isScrollToStart = false
    var isScrollToEnd = false
    var privateRead = false
    /**
     * Kept so that showTip can cancel the previous toast before showing a new one, so quick taps
     * do not queue messages.
     */
    private var mToast: Toast? = null
    /**
     * True while the registration layout is shown. It changes what registerBtn and textBtn do, and
     * it stops loginBtn from acting.
     */
    private var register = false
    /**
     * True in SMS-code login mode. getVeriCodeBtn then reads the phone number from usernameEdit
     * instead of the registration field.
     */
    private var vericodeLogin = false
    /**
     * Raw code string returned by the server, split in comparisonVericode as code and timestamp
     * around "_". It stays empty until getVericode gets a 200 reply, and each new reply overwrites
     * it.
     */
    private var gVericode = ""
    /**
     * Number the last code was requested for. Code login and registration are refused when the
     * typed number differs from it, and registration clears it after submitting.
     */
    private var phoneNum = ""
    /**
     * Starts with the phone-state permission only. login swaps in the two storage permissions
     * before it calls initPermission again.
     */
    private var permissions = arrayOf(
        Manifest.permission.READ_PHONE_STATE
    )
    /**
     * Permissions found ungranted by the latest initPermission call; the list is cleared at the
     * start of each call.
     */
    private val mPermissionList = ArrayList<String>()
    private val mRequestCode = 1 // 权限请求码
    /**
     * Sets input limits, requests permissions, then either tries automatic entry or clears the
     * stored session depending on the "logout" extra. It then shows the privacy dialog if it was
     * never agreed to, and installs every click listener.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        supportActionBar?.hide()
        // Each filters assignment replaces the array, so these 16, 11 and 6 character limits
        // replace any filters set in the layout.
        findViewById<EditText>(R.id.userPasswordEdit).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(16))
        findViewById<EditText>(R.id.usernameEdit).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(11))
        findViewById<EditText>(R.id.registerVeriCodeEdit).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(6))
        findViewById<EditText>(R.id.registerUsernameEdit).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(11))
        findViewById<EditText>(R.id.registerPasswordEdit).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(16))
        findViewById<EditText>(R.id.rePasswordEdit).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(16))
        initPermission()
        val bundle = intent.extras
        // A missing bundle or key gives null, and null.toString() is the text "null", so only an
        // explicit "1" takes the logout path.
        val logout = bundle?.get("logout").toString()
        if (logout != "1"){
            skipLogin()
        } else {
            // logout wipes stored data but writes privateRead back as "true", so the privacy check
            // just below does not reopen the dialog.
            logout()
        }

        if (ShareUtil.getString("privateRead", this) != "true"){
            showPrivacy("private.txt")
        }
        findViewById<Button>(R.id.loginBtn).setOnClickListener {
            // Only acts outside registration mode; in that mode the button is also hidden.
            if (!register){
                var username = findViewById<EditText>(R.id.usernameEdit).text.toString()
                if (username.isEmpty()){
                    showTip("请输入用户名")
                    return@setOnClickListener

                }
                var password = findViewById<EditText>(R.id.userPasswordEdit).text.toString()
                if (password.isEmpty()){
                    showTip("请输入密码")
                    return@setOnClickListener

                }
                // A new 12-digit device number is drawn for every attempt and is persisted only if
                // the server answers 200.
                val deviceNo = getRandomDeviceNo()
                // Type "1" is password login; the code argument "0" is a placeholder because
                // comparisonVericode runs only for type "2".
                login(findViewById<EditText>(R.id.usernameEdit).text.toString(), findViewById<EditText>(R.id.userPasswordEdit).text.toString(),"0", "1", deviceNo)
            }
        }
        findViewById<Button>(R.id.registerBtn).setOnClickListener {
            // The first tap switches to the registration layout. Later taps, with register true,
            // validate the fields and submit.
            if (!register) {
                findViewById<LinearLayout>(R.id.registerView).setVisibility(View.VISIBLE);
                findViewById<LinearLayout>(R.id.loginView).setVisibility(View.GONE);
                register = true
                findViewById<EditText>(R.id.registerUsernameEdit).requestFocus()
                findViewById<Button>(R.id.loginBtn).setVisibility(View.GONE);
                findViewById<Button>(R.id.getVeriCodeBtn).setVisibility(View.VISIBLE);
                findViewById<Button>(R.id.registerBtn).text = "注册"
                findViewById<TextView>(R.id.textBtn).text = "返回登录"
                findViewById<TextView>(R.id.textBtnTitle).text = ""
            } else if (register) {
                var password =
                    findViewById<EditText>(R.id.registerPasswordEdit).text.toString()
                var rePassword =
                    findViewById<EditText>(R.id.rePasswordEdit).text.toString()
                var phoneNum =
                    findViewById<EditText>(R.id.registerUsernameEdit).text.toString()
                var veriCode =
                    findViewById<EditText>(R.id.registerVeriCodeEdit).text.toString()
                // Checks run in order; the first failing one shows its tip and returns without
                // sending anything.
                if (phoneNum.length != 11) {
                    showTip("请输入正确的手机号")
                    return@setOnClickListener
                }
                if (phoneNum.isEmpty()) {
                    showTip("请输入手机号")
                    return@setOnClickListener
                }
                if (password.isEmpty()) {
                    showTip("请输入密码")
                    return@setOnClickListener
                }
                if (password != rePassword) {
                    showTip("请确认两次密码输入一致")
                    return@setOnClickListener
                }
                if (veriCode.isEmpty()) {
                    showTip("请输入验证码")
                    return@setOnClickListener
                }
                // Compares the typed number with the field this.phoneNum, which the local variable
                // of the same name shadows; the two must match, so a code must have been requested
                // for exactly this number.
                if (this.phoneNum != phoneNum) {
                    showTip("请重新发送验证码")
                    return@setOnClickListener
                }
                // Flag "0" makes userRegister follow a successful reply with setPwd and
                // setInviteCode instead of going straight to MainActivity.
                userRegister(
                    phoneNum,
                    password,
                    veriCode, "0"
                )
                // Clearing the remembered number makes the check above fail on the next tap until
                // a new code is requested.
                this.phoneNum = ""
            }
        }
        // count is captured by countDown and changed between runs; handler is created on the main
        // thread here, so the runnable runs there.
        var count = 60
        val handler = Handler()
        // Each run shows the remaining seconds, keeps the button unclickable, and reposts itself
        // after 1000 ms while count is above zero. Starting at 60 it shows "60 s" down to "0 s"
        // over 61 runs, about 60 seconds; the run that finds 0 restores the label and clickability
        // and resets count to 60 for the next request.
        val countDown: Runnable = object : Runnable {
            override fun run() {
                findViewById<Button>(R.id.getVeriCodeBtn).text = "$count s "
                findViewById<Button>(R.id.getVeriCodeBtn).setClickable(false)
                if (count > 0) {
                    handler.postDelayed(this, 1000)
                    count--
                } else {
                    findViewById<Button>(R.id.getVeriCodeBtn).setClickable(true)
                    findViewById<Button>(R.id.getVeriCodeBtn).text = "发送验证码"
                    count = 60
                }
            }
        }
        // Takes the number from the registration field, or from usernameEdit when in SMS-login
        // mode outside registration. It validates the number, then starts the countdown and the
        // request together.
        findViewById<Button>(R.id.getVeriCodeBtn).setOnClickListener {
            var phoneNum = findViewById<EditText>(R.id.registerUsernameEdit).text.toString()
            if (vericodeLogin && !register) {
                phoneNum = findViewById<EditText>(R.id.usernameEdit).text.toString()
            }
            if (phoneNum.isEmpty()) {
                showTip("请输入手机号")
            } else if (phoneNum.length != 11) {
                showTip("请输入正确的手机号")
            } else {
                // The tip appears before the request completes; a failed request only prints to
                // the console.
                showTip("已发送验证码，请注意查看短信")
                findViewById<Button>(R.id.getVeriCodeBtn).setClickable(false)
                // Posting with zero delay runs the first tick right away, showing "60 s" at once.
                handler.postDelayed(countDown, 0)
                getVericode(phoneNum)
                // Remembered before the server replies, so the later login or registration checks
                // compare against this number even if the request fails.
                this.phoneNum = phoneNum
            }
        }

        // In registration mode, returns to the password login layout. Otherwise the current label
        // text itself selects the mode change, so the label strings set here must stay identical
        // to the ones compared.
        findViewById<TextView>(R.id.textBtn).setOnClickListener {
            if (register) {
                findViewById<LinearLayout>(R.id.registerView).setVisibility(View.GONE);
                findViewById<LinearLayout>(R.id.loginView).setVisibility(View.VISIBLE);
                register = false
                findViewById<EditText>(R.id.usernameEdit).requestFocus()
                findViewById<Button>(R.id.loginBtn).setVisibility(View.VISIBLE);
                findViewById<Button>(R.id.getVeriCodeBtn).setVisibility(View.GONE);
                findViewById<Button>(R.id.registerBtn).text = "点击注册"
                findViewById<TextView>(R.id.textBtn).text = "短信登录"
                findViewById<TextView>(R.id.textBtnTitle).text = "或者使用："
            } else if (findViewById<TextView>(R.id.textBtn).text == "短信登录") {
                findViewById<TextView>(R.id.textBtn).text = "密码登录"
                findViewById<Button>(R.id.registerBtn).setVisibility(View.GONE);
                findViewById<Button>(R.id.loginBtn).setVisibility(View.GONE);
                findViewById<EditText>(R.id.usernameEdit).hint =
                    "输入手机号"
                findViewById<EditText>(R.id.usernameEdit).setText("")
                findViewById<EditText>(R.id.userPasswordEdit).hint =
                    "验证码"
                findViewById<EditText>(R.id.userPasswordEdit).setText("")
                findViewById<EditText>(R.id.userPasswordEdit).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(6))
                findViewById<Button>(R.id.getVeriCodeBtn).setVisibility(View.VISIBLE);
                findViewById<Button>(R.id.loginForVeriCodeBtn).setVisibility(View.VISIBLE);
                vericodeLogin = true
            } else if (findViewById<TextView>(R.id.textBtn).text == "密码登录") {
                findViewById<TextView>(R.id.textBtn).text = "短信登录"
                findViewById<Button>(R.id.loginForVeriCodeBtn).setVisibility(View.GONE);
                findViewById<Button>(R.id.getVeriCodeBtn).setVisibility(View.GONE);
                findViewById<EditText>(R.id.usernameEdit).hint =
                    "输入账号"
                findViewById<EditText>(R.id.usernameEdit).setText("")
                findViewById<EditText>(R.id.userPasswordEdit).hint =
                    "输入密码"
                findViewById<EditText>(R.id.userPasswordEdit).setText("")
                findViewById<EditText>(R.id.userPasswordEdit).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(16))
                findViewById<Button>(R.id.loginBtn).setVisibility(View.VISIBLE);
                findViewById<Button>(R.id.registerBtn).setVisibility(View.VISIBLE);
                vericodeLogin = false
            }
        }
        // Checks in order that a code was requested, that the typed number is the one it was sent
        // to, that the number is not empty, and that the code has 6 characters.
        findViewById<Button>(R.id.loginForVeriCodeBtn).setOnClickListener {
            val phoneNum = findViewById<EditText>(R.id.usernameEdit).text.toString()
            val vericode = findViewById<EditText>(R.id.userPasswordEdit).text.toString()
            if (this.phoneNum==""){
                showTip("请先获取验证码")
                return@setOnClickListener
            }
            if (phoneNum!=this.phoneNum){
                showTip("请确认当前输入用户名与接收验证码的手机号是否一致")
                return@setOnClickListener
            }
            if (phoneNum==""){
                showTip("请输入手机号")
                return@setOnClickListener
            }
            if (vericode.length != 6){
                showTip("请输入正确的验证码")
                return@setOnClickListener
            }
            val deviceNo = getRandomDeviceNo()
            // Type "2" is code login, so login checks the code locally first; the password
            // argument "0" is a placeholder.
            login(this.phoneNum, "0",vericode, "2", deviceNo)
        }

    }

    /**
     * Shows a non-cancelable dialog with a text file from assets. Agree works only after the text
     * has been scrolled to its end. Agreeing to "private.txt" closes the dialog and reopens this
     * method with "register.txt"; agreeing to that one saves privateRead as "true". Disagree ends
     * the process.
     */
    fun showPrivacy(privacyFileName: String) {
        if (ShareUtil.getString("privateRead", this) == "true") {
            return
        }
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_privacy_show, null)
        val builder = AlertDialog.Builder(this).setCancelable(false).setView(view)
        // initAssets returns null if the asset cannot be read, and the content view then shows
        // empty text.
        var privacyContent = initAssets(privacyFileName)
        val tvTitle: TextView = view.findViewById(R.id.tv_title)
        tvTitle.text = "蓝海软件隐私政策"
        // Only the second document gets the alternative title; any other file name keeps the
        // privacy title.
        if (privacyFileName == "register.txt"){
            tvTitle.text = "蓝海软件服务协议"
        }
        val tvContent: TextView = view.findViewById(R.id.tv_content)
        tvContent.text = privacyContent
        val agreeBtn: Button = view.findViewById(R.id.btn_agree)
        val disagreeBtn: Button = view.findViewById(R.id.btn_disagree)
        val scrollView: ScrollView = view.findViewById(R.id.scroll)
        // Uses scrollView.scrollY rather than the lambda arguments. The end counts as reached when
        // the child's measured height equals scrollY plus the viewport height, e.g. content 3000
        // px in an 800 px view at scrollY 2200. The flags change only through scroll events.
        scrollView.setOnScrollChangeListener(View.OnScrollChangeListener { _, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (scrollView.scrollY == 0) {
                if (!isScrollToStart) {
                    isScrollToStart = true
                }
            } else {
                var contentView = scrollView.getChildAt(0)
                if (contentView.measuredHeight == scrollView.scrollY + scrollView.height) {
                    if (!isScrollToEnd) {
                        isScrollToEnd = true
                        // The white text marks the agree button as usable once the end has been
                        // reached.
                        agreeBtn.setTextColor(Color.WHITE)
                    }
                }
            }
        })
        val dialog = builder.show()
        // A second check after showing: if agreement was already saved, the new dialog is closed
        // at once.
        if (ShareUtil.getString("privateRead", this) == "true") {
            dialog.hide()
            dialog.cancel()
            return
        }
        agreeBtn.setOnClickListener() {
            if (isScrollToEnd) {
                // privateRead is true only after the first document was agreed to, so this branch
                // handles the second dialog and persists agreement.
                if(privateRead){
                    ShareUtil.putString("privateRead", "true", this)
                    dialog.hide()
                    dialog.cancel()
                }else{
                    if (ShareUtil.getString("privateRead", this) == "true") {
                        dialog.hide()
                        dialog.cancel()
                        return@setOnClickListener
                    }
                    dialog.hide()
                    dialog.cancel()
                    // Reset before the recursive call so the second document also has to be
                    // scrolled to its end.
                    isScrollToEnd = false
                    isScrollToStart = false
                    privateRead = true
                    showPrivacy("register.txt")
                }
            } else {
                showTip("请先阅读守则")
            }
        }
        // Refusing closes this screen and ends the whole process with status 0.
        disagreeBtn.setOnClickListener() {
              finish()
              exitProcess(0)
        }
        // 获取屏幕尺寸
        val dm = DisplayMetrics()
        // Sizes the dialog to four fifths of the screen width and half its height; a 1080×2340
        // screen gives 864×1170.
        windowManager.defaultDisplay.getMetrics(dm)
        // The window exists once show() has returned, so the non-null assertion holds here.
        val lp = dialog.window!!.attributes
        lp.width = dm.widthPixels * 4 / 5
        lp.height = dm.heightPixels * 1 / 2
        // 设置对话框属性
        dialog.window?.setAttributes(lp)
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

    }

    /**
     * Reads a whole asset into a string through getString; use closes the stream. An IOException
     * is printed and gives null, while a null name throws before the try can catch anything.
     */
    fun initAssets(fileName: String?):String? {
        try {
            val assetManager = assets
            assetManager.open(fileName!!).use { return getString(it) }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }
    /**
     * Reads the stream as UTF-8 line by line and appends "\n" after every line, so CRLF endings
     * become "\n" and non-empty text always ends with a newline. A read error stops reading and
     * returns the text gathered so far.
     */
    fun getString(inputStream: InputStream?): String? {
        var inputStreamReader: InputStreamReader? = null
        try {
            inputStreamReader = InputStreamReader(inputStream, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        val reader = BufferedReader(inputStreamReader)
        var line: String?
        val stringBuilder = StringBuffer("")
        try {
            while (reader.readLine().also { line = it } != null) {
                stringBuilder.append(line)
                stringBuilder.append("\n")
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return stringBuilder.toString()
    }

    /**
     * Cancels the toast still on screen so only the newest tip shows.
     */
    private fun showTip(str: String) {
        if (mToast != null) {
            mToast!!.cancel()
        }
        // The application context lets the toast outlive this activity after finish().
        mToast = Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT);
        mToast!!.show();
    }

    /**
     * Type "1" logs in with a password, type "2" with an SMS code. Both login buttons are
     * disabled, the code is checked locally for type "2", and the form is posted to clientLogin.
     * On a 200 reply it stores the session, saves a head image and opens MainActivity. It is also
     * called from a background thread by setPwd, so every view change goes through runOnUiThread.
     */
    internal fun login(phoneNum: String, userPassword: String, vericode:String, type: String, deviceNo: String) {
        runOnUiThread() {
            findViewById<Button>(R.id.loginBtn).setEnabled(false);
            findViewById<Button>(R.id.loginForVeriCodeBtn).setEnabled(false);
        }
        var flag = true  // 判断是否为手机验证码登录
        // comparisonVericode shows its own tip on failure; here only the buttons are re-enabled
        // and no request is sent.
        if (type.contains("2")&&!comparisonVericode(vericode)){
            flag = false
            runOnUiThread() {
                findViewById<Button>(R.id.loginBtn).setEnabled(true);
                findViewById<Button>(R.id.loginForVeriCodeBtn).setEnabled(true);
            }
        }
        if (flag){
        val http: Http = Http()
        // The password goes in the form body while the user name, type and device number go in the
        // query string.
        val formBody: RequestBody = FormBody.Builder().add("password", userPassword).build()
        val client = OkHttpClient.Builder()
            .readTimeout(10, TimeUnit.SECONDS)
            .build()
        // The deviceNo parameter joins the encoded phone number and the random number with "_",
        // e.g. 12345678901 and 405918273645 give "12345678901_405918273645".
        var request: Request = Request.Builder()
            .url("http://" + http.domain + ":" + http.domainPort + "/web/user/clientLogin?userName=" + URLEncoder.encode(phoneNum, "UTF-8") + "&type=" + type + "&deviceNo=" + URLEncoder.encode(phoneNum, "UTF-8") +"_"+ deviceNo)
            .post(formBody)
            .build()
        // These lateinit locals are assigned only in the 200 branch before they are read.
        lateinit var userToken: String
        lateinit var petName: String
        lateinit var username: String
        lateinit var userID: String
        var call: Call = client.newCall(request)
        // OkHttp runs these callbacks on its own worker thread, not the main thread.
        call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    println("Failed.")
                    println(e.stackTrace.toString())
                    println(println(e.message))
                    runOnUiThread() {
                        findViewById<Button>(R.id.loginBtn).setEnabled(true);
                        findViewById<Button>(R.id.loginForVeriCodeBtn).setEnabled(true);
                        showTip("连接服务器失败")
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    println("Success.")
                    val responseData: String = response.body!!.string()
                    // A body containing a "404 Not Found" page is treated like a failed
                    // connection.
                    if (responseData.contains("404 Not Found")){
                        runOnUiThread() {
                            findViewById<Button>(R.id.loginBtn).setEnabled(true);
                            findViewById<Button>(R.id.loginForVeriCodeBtn).setEnabled(true);
                            showTip("连接服务器失败")

                        }
                        return
                    }
                    // An unparsable body becomes an empty object, so optInt gives 0, the else
                    // branch runs, and the default message is shown.
                    val jsonObject: JSONObject = try { JSONObject(responseData) } catch (e: JSONException) { JSONObject() }
                    val retCode: Int = jsonObject.optInt("retCode")
                    val retMsg: String = jsonObject.optString("retMsg", "服务器出现故障")
                    when(retCode){
                        200->{
                            val jsonData = jsonObject.getJSONObject("data")
                            username = jsonData.getString("name")
                            userToken = jsonData.getString("token")
                            petName = jsonData.getString("petName")
                            userID = jsonData.getString("id")
                            UserInfo.username = username
                            UserInfo.userToken = userToken
                            UserInfo.petName = petName
                            UserInfo.userID = userID
                            // userDeviceNo joins the server-side name with the device number;
                            // getClientDeviceNo later compares it with the server's stored value
                            // to decide on automatic entry. The token is also kept under
                            // originToken.
                            ShareUtil.putString("deviceNo", deviceNo, this@LoginActivity)
                            ShareUtil.putString("username", phoneNum, this@LoginActivity)
                            ShareUtil.putString("userDeviceNo", UserInfo.username+"_"+deviceNo, this@LoginActivity)
                            ShareUtil.putString("userToken", userToken, this@LoginActivity)
                            ShareUtil.putString("originToken", userToken, this@LoginActivity)
                            ShareUtil.putString("userID", userID, this@LoginActivity)
                            ShareUtil.putString("petName", petName, this@LoginActivity)
                            val photo = jsonData.getString("img")
                            // getString turns a JSON null into the text "null", so that text
                            // counts as having no photo here.
                            if (photo.isNotEmpty() && photo!="null") {
                                // Resets the permission flag to 0, asks for the storage
                                // permissions, then spins on this worker thread until
                                // initPermission or onRequestPermissionsResult sets the flag to 1.
                                UserInfo.permissionsGet = 0
                                permissions = arrayOf(
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE
                                )
                                initPermission()
                                // 等待权限申请结果
                                while (UserInfo.permissionsGet?.equals(0) == true && UserInfo.permissionsGet?.equals(1) != true);
                                val url =
                                    "http://" + http.domain + ":" + http.domainPort + "/" + photo.substring(
                                        photo.indexOf("group")
                                    )
                                println(url)
                                val client = OkHttpClient.Builder()
                                    .readTimeout(10, TimeUnit.SECONDS)
                                    .build()

                                val photoRequest = Request.Builder()
                                    .url(url)
                                    .get().build()
                                // The image is fetched synchronously on this callback thread. An
                                // IOException or an undecodable body gives null, and the bundled
                                // head_img drawable is used instead.
                                val bmp = try {
                                    client.newCall(photoRequest).execute().use { BitmapFactory.decodeStream(it.body?.byteStream()) }
                                } catch (e: IOException) {
                                    null
                                } ?: BitmapFactory.decodeResource(resources, R.drawable.head_img)
                                // The image is written to the cache before MainActivity starts, so
                                // it can be read from there.
                                saveBitmap(bmp)
                                print(url)
                                runOnUiThread() {
                                    val intent = Intent(this@LoginActivity, MainActivity::class.java)
                                    startActivity(intent)
                                    finish()
                                }
                            }else{
                                val bmp = BitmapFactory.decodeResource(resources, R.drawable.head_img)
                                saveBitmap(bmp)
                                runOnUiThread() {
                                    val intent = Intent(this@LoginActivity, MainActivity::class.java)
                                    startActivity(intent)
                                    finish()
                                }
                            }
                        }
                        // Both 303 and -303 behave like the default branch: the server message is
                        // shown and both login buttons work again.
                        303, -303->{
                            runOnUiThread() {
                                showTip(retMsg)
                                findViewById<Button>(R.id.loginBtn).setEnabled(true);
                                findViewById<Button>(R.id.loginForVeriCodeBtn).setEnabled(true);
                            }
                        }

                        else ->{
                            runOnUiThread() {
                                showTip(retMsg)
                                findViewById<Button>(R.id.loginBtn).setEnabled(true);
                                findViewById<Button>(R.id.loginForVeriCodeBtn).setEnabled(true);
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to head_img.jpg in the cache directory, replacing
     * any earlier file. Errors are only printed, leaving the old or partial file in place.
     */
    private fun saveBitmap(bitmap: Bitmap) {
        //指定图片下载路径
        //创建文件，如果不存在，则创建
        val cacheFile = File(cacheDir.toString() + File.separator + "head_img.jpg")
        if (!cacheFile.exists()) {
            try {
                cacheFile.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        try {
            val fos = FileOutputStream(cacheFile)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
            fos.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Clears all ShareUtil data, then restores privateRead so the privacy dialog is not shown
     * again after a logout.
     */
    fun logout() {
       ShareUtil.clearData(this)
        ShareUtil.putString("privateRead", "true", this)

    }

    /**
     * Builds a 12-digit string: the loop runs for i from 1 to 12, the first pass replaces the
     * "000000" seed with one digit, and each later pass appends one, e.g. 4 then eleven more
     * digits. Leading zeros stay because the result is text.
     */
    internal fun getRandomDeviceNo(): String {
        var deviceNo = "000000";
        for (i in 1 until 13) {
            val random = (0..9).random();
            deviceNo = when (i) {
                1 -> random.toString()
                else -> deviceNo + random
            }
        }
        return deviceNo
    }

    /**
     * Tries automatic entry only when a username was stored by an earlier successful login or
     * registration.
     */
    private fun skipLogin(){
        var userName = ShareUtil.getString("username", this)
        if (userName!="" && userName !=null)
        {
            getClientDeviceNo(userName)
        }
    }

    /**
     * Asks the server which device number is bound to the stored user. If it equals the saved
     * userDeviceNo, it loads the saved token and username into UserInfo and opens MainActivity.
     * Otherwise it clears the stored session through logout. Network failures leave the login
     * screen as it is.
     */
    private fun getClientDeviceNo(userName: String){
        val http: Http = Http()
        val formBody: RequestBody = FormBody.Builder().build()
        val client = OkHttpClient.Builder()
            .readTimeout(10, TimeUnit.SECONDS)
            .build()
        var request: Request = Request.Builder()
            .url("http://" + http.domain + ":" + http.domainPort + "/web/user/getClientDeviceNo?userName=" + URLEncoder.encode(userName, "UTF-8"))
            .post(formBody)
            .build()
        lateinit var deviceNo: String
        val call: Call = client.newCall(request)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                println("Failed.")
                println(e.stackTrace.toString())
                println(e.message)

            }

            override fun onResponse(call: Call, response: Response) {
                println("Success.")

                val responseData: String = response.body!!.string()

                if (responseData.contains("404 Not Found")){
                    return
                }
                val jsonObject: JSONObject = try { JSONObject(responseData) } catch (e: JSONException) { JSONObject() }
                val retCode = jsonObject.optInt("retCode")
                val retMsg = jsonObject.optString("retMsg", "服务器出现故障")
                when(retCode){
                    200->{
                         deviceNo = jsonObject.getString("data")
                        var currentDeviceNO = ShareUtil.getString("userDeviceNo", this@LoginActivity)
                        // A missing stored value becomes the text "null" through toString.
                        UserInfo.userToken = ShareUtil.getString("userToken", this@LoginActivity).toString()
                        UserInfo.username = ShareUtil.getString("username", this@LoginActivity).toString()
                        if (deviceNo == currentDeviceNO) {
                            runOnUiThread() {
                                val intent = Intent(this@LoginActivity, MainActivity::class.java)
                                startActivity(intent)
                                finish()
                            }
                        }else{
                            // Runs on the callback thread and touches only stored data, so the
                            // user simply stays on the login screen.
                            logout()
                        }

                    }
                    303->{
                        runOnUiThread() {
                            showTip(retMsg)
                        }
                    }

                    else ->{

                    }
                }
                println(jsonObject)
            }
        })
    }

    /**
     * Asks the server to send an SMS code to the number and keeps the returned data in gVericode
     * for local checking. Failures and other codes leave gVericode unchanged.
     */
    private fun getVericode(userName: String){
        val http: Http = Http()
        val formBody: RequestBody = FormBody.Builder().build()
        val client = OkHttpClient.Builder()
            .readTimeout(10, TimeUnit.SECONDS)
            .build()
        var request: Request = Request.Builder()
            .url("http://" + http.domain + ":" + http.domainPort + "/web/user/getClientVericode?userName=" + URLEncoder.encode(userName, "UTF-8"))
            .post(formBody)
            .build()
        val call: Call = client.newCall(request)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                println("Failed.")
                println(e.stackTrace.toString())
                println(e.message)

            }

            override fun onResponse(call: Call, response: Response) {
                println("Success.")
                val responseData: String = response.body!!.string()
                if (responseData.contains("404 Not Found")){
                    return
                }
                val jsonObject: JSONObject = try { JSONObject(responseData) } catch (e: JSONException) { JSONObject() }
                val retCode = jsonObject.optInt("retCode")
                when(retCode){
                    200->{
                         // Overwrites any earlier code, so only the latest request's code can
                         // match.
                         gVericode = jsonObject.getString("data")

                    }
                    303->{
                        runOnUiThread() {
                            showTip("登录失败，密码错误")
                        }
                    }

                    else ->{

                    }
                }
                println(jsonObject)
            }
        })
    }

    /**
     * Splits gVericode at "_". The first part must equal the input, and the timestamp must be in
     * the past and at most 300000 ms (5 minutes) old. With a stamp of 1000000, a current time of
     * 1200000 passes (200000) and 1400000 fails (400000); a current time not after the stamp also
     * fails. Each failure shows a tip.
     */
    private fun comparisonVericode(vericode:String):Boolean {
        var isSuccess = true
        // 服务器返回的验证码格式为 "验证码_时间戳"
        val gVericodeArr = gVericode.split("_")
        if (gVericodeArr[0] == vericode) {
            val receivedTime = System.currentTimeMillis()
            println(receivedTime)
            if ((receivedTime-gVericodeArr[1].toLong()) > 5*60*1000 ||(receivedTime<=gVericodeArr[1].toLong())){
                showTip("验证码超时，请重新获取")
                isSuccess = false
            }
        }else{
            showTip("验证码错误")
            isSuccess = false
        }
        return isSuccess
    }

    /**
     * Disables registerBtn and checks the code locally, then posts to clientRegister with "0" for
     * the password and device number. The real password is sent afterwards by setPwd. On 200 it
     * stores the id, token and name, then with flag "0" calls setPwd and setInviteCode, otherwise
     * it opens MainActivity directly.
     */
    private fun userRegister(userName: String,password: String,vericode: String, flag: String){
        findViewById<Button>(R.id.registerBtn).setEnabled(false);
        if (comparisonVericode(vericode)){  // 验证码验证
            val deviceNo = getRandomDeviceNo()
            val http: Http = Http()
            val formBody: RequestBody = FormBody.Builder().build()
            val client = OkHttpClient.Builder()
                .readTimeout(10, TimeUnit.SECONDS)
                .build()
            var request: Request = Request.Builder()
                .url("http://" + http.domain + ":" + http.domainPort + "/web/user/clientRegister?userName="+URLEncoder.encode(userName, "UTF-8")+"&password=0&deviceNo=0&flag="+flag)
                .post(formBody)
                .build()
            val call: Call = client.newCall(request)
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    println("Failed.")
                    println(e.stackTrace.toString())
                    println(e.message)
                    runOnUiThread() {
                        findViewById<Button>(R.id.registerBtn).setEnabled(true);
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    println("Success.")
                    val responseData: String = response.body!!.string()
                    // An empty body is also treated as a server fault here and re-enables the
                    // button.
                    if (responseData.contains("404 Not Found") || responseData.isEmpty()){
                        runOnUiThread() {
                            showTip("服务器出现故障")
                            findViewById<Button>(R.id.registerBtn).setEnabled(true);
                        }
                        return
                    }

                    var jsonObject: JSONObject = try { JSONObject(responseData) } catch (e: JSONException) { JSONObject() }
                    val retMsg = jsonObject.optString("retMsg", "服务器出现故障")
                    val retCode = jsonObject.optInt("retCode")
                    when(retCode){
                        200->{
                            jsonObject = jsonObject.getJSONObject("data")
                            val userID = jsonObject.getString("id")
                            UserInfo.userID = userID
                            val userToken = jsonObject.getString("token")
                            UserInfo.userToken = userToken
                            UserInfo.username = userName
                            ShareUtil.putString("deviceNo", deviceNo, this@LoginActivity)
                            ShareUtil.putString("username", userName, this@LoginActivity)
                            ShareUtil.putString("userDeviceNo", UserInfo.username+"_"+deviceNo, this@LoginActivity)
                            ShareUtil.putString("userToken", UserInfo.userToken, this@LoginActivity)
                            ShareUtil.putString("userID", UserInfo.userID, this@LoginActivity)
                            if (flag == "0"){
                                // setPwd finishes the registration by logging in, and
                                // setInviteCode only sends a request when an invite code was
                                // typed.
                                setPwd(userName,password)
                                setInviteCode()
                            }else{
                                // 注册成功进入主页面
                                runOnUiThread() {
                                    val intent = Intent(this@LoginActivity, MainActivity::class.java)
                                    startActivity(intent)
                                    finish()
                                }
                            }
                        }
                        303->{
                            runOnUiThread() {
                                // When this outer block is already on the UI thread, the inner
                                // runOnUiThread runs at once, so this branch behaves like the
                                // default one.
                                runOnUiThread() {
                                    findViewById<Button>(R.id.registerBtn).setEnabled(true);
                                }
                                showTip(retMsg)
                            }
                        }
                        -502->{
                            runOnUiThread() {
                                runOnUiThread() {
                                    findViewById<Button>(R.id.registerBtn).setEnabled(true);
                                }
                                showTip(retMsg)
                            }
                        }
                        else ->{
                            runOnUiThread() {
                                findViewById<Button>(R.id.registerBtn).setEnabled(true);
                                showTip(retMsg)
                            }
                        }
                    }
                    println(jsonObject)
                }
            })
        } else {
            findViewById<Button>(R.id.registerBtn).setEnabled(true);
        }
    }

    /**
     * Posts the token and new password to modifyClientPwd, addressed by the user name and the id
     * from UserInfo. On 200 it starts a normal password login in a new thread, which ends with
     * MainActivity and a fresh device number.
     */
    fun setPwd(userName:String,password: String) {
            val http: Http = Http()
        val formBody: RequestBody = FormBody.Builder().add("token", UserInfo.userToken).add("newPassword", password).build()
        val client = OkHttpClient.Builder()
            .readTimeout(10, TimeUnit.SECONDS)
            .build()
        var request: Request = Request.Builder()
            .url("http://" + http.domain + ":" + http.domainPort + "/web/userInfo/modifyClientPwd?userName="+URLEncoder.encode(userName, "UTF-8")+"&id="+ UserInfo.userID+"&pwd=0")
            .post(formBody)
            .build()
        val call: Call = client.newCall(request)
        call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    println("Failed.")
                    println(e.stackTrace.toString())
                    runOnUiThread(){
                        findViewById<LinearLayout>(R.id.updataPasswordBtn).setEnabled(true);
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    println("Success.")
                    val responseData: String = response.body!!.string()
                    val jsonObject: JSONObject = try { JSONObject(responseData) } catch (e: JSONException) { JSONObject() }
                    val retCode = jsonObject.optInt("retCode")
                    val retMsg = jsonObject.optString("retMsg", "服务器出现故障")
                    when(retCode){
                        200->{
                                // login is started off the UI thread; its own runOnUiThread calls
                                // handle the view changes.
                                object : Thread() {
                                override fun run() { // 在run()方法中编写要运行的代码
                                    val deviceNo = getRandomDeviceNo();
                                    println("running from Thread: " + Thread.currentThread())
                                    login(userName, password,"0", "1", deviceNo)
                                }
                            }.start()
                        }
                        303->{
                            runOnUiThread() {
                                showTip(retMsg)
                            }
                        }

                        else ->{
                            runOnUiThread() {
                                showTip(retMsg)
                            }
                        }
                    }
                }
            })
        }

    /**
     * Sends the typed invite code as JSON with the current username to the invite host. An empty
     * field sends nothing, and text that is not a number is sent as 0, while "00123" becomes 123.
     */
    @Throws(JSONException::class)
    fun setInviteCode() {
        val originCode = findViewById<EditText>(R.id.inviteCodeEdit).text.toString()
        if (originCode.isEmpty()){
            return
        }
            val jsonParmer = JSONObject()
            jsonParmer.put("userNameId", UserInfo.username)
            jsonParmer.put("invitationCode", originCode.toLongOrNull() ?: 0L)
            val jsonRequestData = jsonParmer.toString()
            // The body is raw JSON rather than a form, unlike the other requests in this class.
            val JSON: MediaType = "application/json".toMediaType()
            val formBody: RequestBody = jsonRequestData.toRequestBody(JSON)
            val http: Http = Http()
            val client = OkHttpClient.Builder()
                .readTimeout(10, TimeUnit.SECONDS)
                .build()
            var request: Request = Request.Builder()
                    .url("http://" + http.inviteDomain + ":" + http.invitePort + "/registUser")
                    .post(formBody)
                    .build()

            var call: Call = client.newCall(request)
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    println("Failed.")
                    println(e.stackTrace.toString())
                    runOnUiThread() {
                        findViewById<LinearLayout>(R.id.updataInviteCodeBtn).setEnabled(true);
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    println("Success.")
                    val responseData: String = response.body!!.string()
                    val jsonObject: JSONObject = try { JSONObject(responseData) } catch (e: JSONException) { JSONObject() }
                    val retCode = jsonObject.optInt("retCode")
                    when(retCode){
                        // On 200 it clears the new invite code field and re-enables the update
                        // control; any other code only re-enables it.
                        200 -> {
                            runOnUiThread(){
                                findViewById<LinearLayout>(R.id.inviteCodeBtn).callOnClick()
                                findViewById<EditText>(R.id.new_inviteCode).setText("")
                                findViewById<LinearLayout>(R.id.updataInviteCodeBtn).setEnabled(true);
                            }
                        }
                        303->{
                            runOnUiThread(){
                                findViewById<LinearLayout>(R.id.updataInviteCodeBtn).setEnabled(true);
                            }
                        }
                        else ->{
                            runOnUiThread(){
                                findViewById<LinearLayout>(R.id.updataInviteCodeBtn).setEnabled(true);
                            }
                        }
                    }
                }
            })

    }
    /**
     * Collects ungranted permissions from the current permissions array. If any are missing, the
     * whole array is requested; otherwise the flag is set to 1 at once, which ends login's wait.
     */
    private fun initPermission() {
        mPermissionList.clear() //清空没有通过的权限
        //逐个判断你要的权限是否已经通过
        for (i in permissions.indices) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]) //添加还未授予的权限
            }
        }

        //申请权限
        if (mPermissionList.isNotEmpty()) {  //有权限还没通过，需要申请
            ActivityCompat.requestPermissions(this, permissions, mRequestCode)
        }
        else {
            UserInfo.permissionsGet = 1//说明权限已经都通过了
        }
    }

    //请求权限回调
    @SuppressLint("SuspiciousIndentation")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // The flag is set to 1 inside the loop, so any non-empty result releases login's wait even
        // after a denial, which only shows a toast. An empty result array leaves the flag
        // unchanged.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == mRequestCode) {
            for (element in grantResults) {
                UserInfo.permissionsGet = 1
                if (element != PackageManager.PERMISSION_GRANTED) {// 判断是否拒绝授权
                    Toast.makeText(this, "您有未授予的权限，可能影响使用", Toast.LENGTH_SHORT).show()
                }
            }


        }
    }
}
