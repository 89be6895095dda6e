package sharex

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/** Keeps the cookies each host sets, for the requests that ask for a cookie jar. */
class CookieStore : CookieJar {
    private val cookies = HashMap<String, MutableList<Cookie>>()

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        val kept = this.cookies.getOrPut(url.host()) { ArrayList() }
        kept.removeAll { old -> cookies.any { it.name() == old.name() } }
        kept.addAll(cookies)
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> =
        cookies[url.host()].orEmpty().filter { it.expiresAt() > System.currentTimeMillis() && it.matches(url) }
}
