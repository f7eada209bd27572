package unnamed

import android.app.Application
import android.content.Context
import com.tencent.mmkv.MMKV
import com.velnotro.utils.AdOpenManager
import com.zenvolix.lib.FCore

/**
 * The host application. Binding its context starts the engine (FCore), so the engine is up before
 * any provider or screen of the host runs. The app's context is reached as `App.getContext()`,
 * `App.ctx()`, `AppContext.getContext()`, `ContextHolder.get()` and `AppContextProvider.context`.
 */
class App : Application() {

    /** This application as a context. */
    val context: Context
        get() = this

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Set before MMKV and engine start, so code they run can already reach the context through
        // getContext.
        instance = this
        // The settings stores (MMKV) are opened before the engine reads them.
        MMKV.initialize(this)
        FCore.get().init(this)
    }

    override fun onCreate() {
        super.onCreate()
        // The app-open ad is asked for when the app comes to the foreground.
        AdOpenManager(this)
    }

    companion object {
        /**
         * Read before attachBaseContext it throws UninitializedPropertyAccessException.
         */
        lateinit var instance: App
            private set

        fun getContext(): Context = instance

        /**
         * Renamed so the property getter does not clash on the JVM with the getContext() function.
         */
        @get:JvmName("contextProp")
        val context: Context
            get() = getContext()

        fun ctx(): Context = getContext()

        fun get(): Context = getContext()
    }
}

typealias AppContext = App

typealias ContextHolder = App

typealias AppContextProvider = App
