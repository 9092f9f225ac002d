// Stand-in for the speech synthesis demo kit (mit.alibaba.nuidemo.token): the token in use.
package mit.alibaba.nuidemo.token

object ResToken {
    var resToken: String? = null
}
