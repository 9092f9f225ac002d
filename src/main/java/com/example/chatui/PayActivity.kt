/*
 * Payment screen with two channel options kept mutually exclusive. The pay button passes the
 * chosen channel name to Billing.pay and shows a tip saying whether payment completed.
 */
package com.example.chatui

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.example.chatui.databinding.ActivityPayBinding
import standin.Billing

// 支付界面
class PayActivity : AppCompatActivity() {

    private lateinit var binding: ActivityPayBinding
    private var mToast: Toast? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPayBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()

        // 选择支付方式
        binding.aliPay.setOnClickListener { choose(true) }
        // Both the row and its radio call choose, so one tap leaves exactly one option checked.
        binding.aliPayRadio.setOnClickListener { choose(true) }
        binding.weChatPay.setOnClickListener { choose(false) }
        binding.weChatPayRadio.setOnClickListener { choose(false) }

        binding.payBtn.setOnClickListener {
            // If the first radio is not checked, including when neither is checked, the second
            // channel is used.
            val channel = if (binding.aliPayRadio.isChecked) "alipay" else "wechat"
            if (Billing.pay(channel)) {
                showTip("支付成功")
            } else {
                showTip("支付未完成")
            }
        }

        binding.imageButtonBack.setOnClickListener {
            finish()
        }
    }

    private fun choose(aliPay: Boolean) {
        binding.aliPayRadio.isChecked = aliPay
        binding.weChatPayRadio.isChecked = !aliPay
    }

    private fun showTip(tip: String) {
        // Cancelling the last toast first stops rapid taps from stacking messages.
        mToast?.cancel()
        mToast = Toast.makeText(applicationContext, tip, Toast.LENGTH_SHORT)
        mToast?.show()
    }
}
