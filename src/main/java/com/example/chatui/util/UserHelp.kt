/*
 * Runs a text help menu driven by helpMode. A short message containing the help keyword toggles
 * the mode, and opening it returns the list of six topics. While the mode is on, an exact "1" to
 * "6" returns that topic and keeps the menu open, and any other message closes it. Every call that
 * produces no help text returns "continue". For example, the keyword, then "3", then "hi" give the
 * menu, topic 3, then "continue" with the mode off.
 */
package com.example.chatui.util

class UserHelp {
    var helpMode = false
    var selectTips = 0
    fun getHelp(msg: String): String {
        //关闭帮助
        if (msg.contains("新手帮助") && helpMode && msg.length <= 5) {
            // Closing falls through: helpMode is now false, so the block below is skipped and
            // "continue" is returned.
            helpMode = false
        }
        //打开帮助
        else if (msg.contains("新手帮助") && !helpMode && msg.length <= 5) {
            helpMode = true
            return ("回复：1.教授基础知识\n" +
                    "回复：2.教授答案\n" +
                    "回复：3.教授计算题\n" +
                    "回复：4.教授公式\n" +
                    "回复：5.判断大小\n"+
                    "回复：6.使用表情包")
        }
        // Any message other than the toggle reaches here while the menu is open.
        if (helpMode) {
            when (msg) {
                "1" -> return ("1.1:教分类。\n格式：a是一种b。\n例如：苹果是一种水果；香蕉是一种水果；梨子是一种水果；等等。机器人就知道了苹果、香蕉、梨子都是同一分类即水果，做推广的时候常常会用到同一分类具有相似属性的特质。\n1.2:教同义。\n格式：a的同义是b。\n例如：爸爸的同义是父亲。后续涉及爸爸的句子如用父亲代替，也做同样理解。")
                "2" -> return ("2.1:使用“你应该说xxx”的方式。\n格式：”你应该说“+答案。\n例如：现在蔓延全球的疫情是什么？机器人没有标准答案，此时你说“你应该说新冠”(如果答案不满意，可以回复”不对“或”错“，然后重新教授满意的答案)，再次询问现在蔓延全球的疫情是什么？机器人就会回答新冠。\n2.2:使用问答方式。\n格式：问题？+答：xx。\n例如：我是谁？答：你是我的主人呀")
                "3" -> return ("格式：问题？+解：+解题步骤。\n" +
                        "例如：苹果每斤5元，3斤多少钱？解：5*3=15。学会后更换数字也可以解答。替换分类教授三次，同一分类的计算题可以解答。" +
                        "例如：之前教过苹果、香蕉、梨子属于同一分类（具体教授方法见新手帮助1.1）苹果每斤5元，3斤多少钱？解：5*3=15；香蕉每斤2元，3斤多少钱？解：2*3=6；梨子每斤4元，2斤多少钱？解：4*2=8；（一个计算题中避免相同数字混淆，尽量使用不同数字教授）。再引入新知识西瓜是一种水果，然后询问西瓜每斤x元，y斤多少钱？均能解答。")
                "4" -> return ("格式：正方形的周长=边长*4。\n例如：正方形的边长是4，正方形的周长是多少？（其他公式均可教授）")
                "5" -> return ("格式：问题？+解：如果a，那么b，否则c。（满足条件a，执行b，否则执行c）\n例如：妈妈32岁，爸爸35岁，哪个大？解：如果32>35,那么妈妈大,否则爸爸大。学会后随意询问妈妈x岁，爸爸y岁，哪个大？均能回答。")
                "6" -> return ("格式：问句+ 答: +回答+[/:***]\n例如：你今天开心吗？答:我很开心哦[/:0dx]\n支持的标签如下:\n[/:0wx]：微笑\u263a\n[/:0dx]：大笑😄\n[/:0hh]：哈哈😃\n[/:0xk]：笑哭😂\n[/:xyx]：斜眼笑😆\n[/:mjx]：墨镜笑😎\n[/:0lm]：冷漠😐\n[/:0wy]：无语😑\n[/:0cm]：沉默😶\n[/:0by]：白眼🙄\n[/:0hc]：花痴😍\n[/:0sk]：思考🤔\n[/:0yh]：疑惑🤨\n[/:0ks]：瞌睡😴\n[/:0tk]：痛苦😣\n[/:0sq]：生气😤\n[/:0kq]：哭泣😢\n[/:0dk]：大哭😭\n[/:0wq]：委屈😟\n")
                else -> {}
            }
            // Reached only when no topic matched, because each matching branch returns first.
            helpMode = false;
        }
        return "continue"
    }
}
