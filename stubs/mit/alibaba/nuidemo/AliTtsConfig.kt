// Stand-in for the speech synthesis demo kit (mit.alibaba.nuidemo): the account settings.
package mit.alibaba.nuidemo

object AliTtsConfig {
    var accessKeyId = "YOUR_ACCESS_KEY_ID"
    var accessKeySecret = "YOUR_ACCESS_KEY_SECRET"
}
