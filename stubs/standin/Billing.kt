// Stand-in for the payment services (Alipay, WeChat Pay): no payment can be made here, so every
// payment answers unpaid unless a test sets `paid` itself.
package standin

object Billing {
    @Volatile
    var paid = false

    fun pay(channel: String): Boolean {
        println("支付请求：$channel，结果：" + if (paid) "已支付" else "未支付")
        return paid
    }
}
