/*
 * Lets the user pick an image and makes it the avatar. The picked content is decoded, saved as a
 * full-quality JPEG in the cache directory, and shown both here and on the menu image of
 * UserInfo.mActivity. onCreate reads the same cached file back, so the last chosen avatar shows
 * again when this screen reopens.
 */
package com.example.chatui

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.example.chatui.userInfo.UserInfo
import java.io.File
import java.io.FileOutputStream

// 更换形象：选择一张图片作为头像
class ChangeImgActivity : AppCompatActivity() {

    private var mToast: Toast? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_img)
        supportActionBar?.hide()
        // decodeFile gives null before any avatar has been saved, which leaves the image view
        // empty.
        findViewById<ImageView>(R.id.headImageView).setImageBitmap(BitmapFactory.decodeFile(headImgFile().path))

        findViewById<ImageButton>(R.id.imageButton_back).setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.chooseImgBtn).setOnClickListener {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "image/*"
            // Request code 1 is the only one onActivityResult accepts.
            startActivityForResult(intent, 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode != 1 || resultCode != RESULT_OK || uri == null) {
            return
        }
        // Content that is not an image decodes to null and gets the tip below instead of being
        // saved.
        val bmp = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        if (bmp == null) {
            showTip("请选择图片文件")
            return
        }
        // 保存为头像，聊天界面的菜单随之更新
        FileOutputStream(headImgFile()).use { bmp.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        findViewById<ImageView>(R.id.headImageView).setImageBitmap(bmp)
        // Skipped when UserInfo holds no activity or that activity has no menuImageView.
        UserInfo.mActivity?.findViewById<ImageView>(R.id.menuImageView)?.setImageBitmap(bmp)
        showTip("更换成功")
    }

    private fun headImgFile() = File(cacheDir.toString() + File.separator + "head_img.jpg")

    private fun showTip(tip: String) {
        // Cancelling the previous tip first makes quick repeats replace it instead of queueing.
        mToast?.cancel()
        mToast = Toast.makeText(applicationContext, tip, Toast.LENGTH_SHORT)
        mToast?.show()
    }
}
