package com.pelrorix.module_network

import android.os.Looper
import com.pelrorix.module_network.Bean.GetCodeBean
import com.pelrorix.module_network.Bean.LoginBean
import com.pelrorix.module_network.Bean.UserPostBean
import com.pelrorix.module_network.Dao.UserPostDao
import com.pelrorix.stub.server.Server
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.robolectric.shadows.ShadowLooper
import java.util.function.BooleanSupplier
import java.util.function.Consumer

/**
 * For tests: the backend stand-in on a free 127.0.0.1 port, with NetworkMethods pointed at it
 * (system property pelrorix.server) and the exercise audio's host reaching it as the JVM's HTTP proxy.
 */
object TestServer {

    /** Starts a stand-in with its data in memory; stop it with [Server.stop]. */
    @JvmStatic
    fun start(): Server {
        val server = Server(0).start()
        System.setProperty("pelrorix.server", server.url())
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", server.port().toString())
        return server
    }

    /** The last verification code the stand-in wrote to its log for this phone and type (0 register, 1 password). */
    @JvmStatic
    fun code(server: Server, phone: String, type: Int): String =
        server.logLines().last { it.contains("验证码 $phone type $type: ") }.substringAfterLast(": ")

    /** Registers [phone] through NetworkMethods (the code read from the log), logs in and returns the token. */
    @JvmStatic
    fun account(server: Server, phone: String): String {
        val md5 = "e10adc3949ba59abbe56e057f20f883e" // MD5 of 123456, as the app sends passwords
        answer<GetCodeBean> { NetworkMethods.CodeGet(phone, 0, it) }
        answer<UserPostBean> { NetworkMethods.UserPost(UserPostDao(code(server, phone, 0), phone, md5), it) }
        return answer<LoginBean> { NetworkMethods.doLogin(phone, md5, "rom", "35", "android", it) }.data.token
    }

    /** Idles the main looper (PAUSED mode) until [done] holds; false after 10 s. */
    @JvmStatic
    fun idleUntil(done: BooleanSupplier): Boolean {
        val end = System.currentTimeMillis() + 10_000
        while (!done.asBoolean) {
            if (System.currentTimeMillis() > end) return false
            ShadowLooper.idleMainLooper()
            Thread.sleep(5)
        }
        return true
    }

    /** Makes one NetworkMethods call and returns what its observer got, checking it came on the main thread. */
    @JvmStatic
    fun <T> answer(call: Consumer<Observer<T>>): T {
        var result: Any? = null
        call.accept(object : Observer<T> {
            override fun onSubscribe(d: Disposable) {}
            override fun onComplete() {}
            override fun onError(e: Throwable) { result = e }
            override fun onNext(t: T) {
                result = if (Looper.getMainLooper().isCurrentThread) t else AssertionError("answer off the main thread")
            }
        })
        if (!idleUntil(BooleanSupplier { result != null })) throw AssertionError("no answer")
        (result as? Throwable)?.let { throw it }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }
}
