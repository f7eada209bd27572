/*
 * Builds, at run time, a dex of Binder stub classes for the system service interfaces this device
 * exposes, and provides a class loader for it. classLoader either loads the dex cached under
 * cacheDir or calls generateClassLoader, which walks the service names, resolves each binder's
 * interface through getInterfaceName and has generateStub declare a subclass of that interface's
 * Stub. Each such subclass forwards every call to the object handed to setRealInterface.
 * getProxyClass then loads a stub by its flattened name, and HookHelper instantiates it.
 * generatedClasses is state shared by generateClassLoader and generateStub, and it is reset at the
 * start of each generation.
 */
package unnamed

import android.os.Build
import android.os.IBinder
import com.android.dx.DexMaker
import com.android.dx.Local
import com.android.dx.TypeId
import com.zenvolix.lib.FCore
import com.zenvolix.lib.system.proxy.content.FIContentProvider
import dalvik.system.DexClassLoader
import java.io.File
import java.lang.reflect.Modifier

internal object ServiceStubGenerator {
    /**
     * Maps an interface descriptor to the class name to load when the two differ, e.g. a binder
     * reporting "IMountService" is loaded as android.os.storage.IMountService.
     */
    private val aliasMap by lazy {
        HashMap<String, String>().apply {
            put("IMountService", "android.os.storage.IMountService")
        }
    }
    /**
     * Names of the types already declared in the current DexMaker, which generateStub checks so
     * that no type is declared twice.
     */
    private val generatedClasses = ArrayList<String>()
    /**
     * The directory name joins the FCore version and SDK level (version 3 on SDK 33 gives 3_33),
     * so changing either one makes a new directory instead of reusing an older dex.
     */
    val cacheDir: File by lazy {
        File(
            FCore.get().context.cacheDir,
            FCore.get().version.toString() + "_" + Build.VERSION.SDK_INT
        ).apply {
            FileDeleter.prepareDir(this)
        }
    }
    /**
     * Lazy, so the dex is found or built on first use only; if the initializer throws, Kotlin's
     * lazy stays uninitialized and the next access runs it again.
     */
    val classLoader: ClassLoader by lazy {

        val dexMaker = DexMaker()
        val loaderName = LoaderName.value
        val dexFile = File(cacheDir, loaderName)
        var resultClassLoader: ClassLoader? = null

        try {
            // regenerate when required or when there is no cached dex yet
            if (FCore.isServer
                && needsRegenerate(loaderName)
                || (!dexFile.exists() || dexFile.length() <= 0)
            ) {
                logInfo("ServiceStubGenerate", "generate classloader")

                IpcCache.generating.set(true)
                IpcCache.store.clearAll()
                resultClassLoader = generateClassLoader()
            } else {
                logInfo("ServiceStubGenerate", "use cache ${dexFile.absolutePath}")
                // The cached dex is opened with cacheDir as its optimized-output directory and
                // with this class's loader as parent, so the stubs can resolve the framework and
                // library types they reference.
                resultClassLoader = DexClassLoader(
                    dexFile.absolutePath, cacheDir.absolutePath, null,
                    ServiceStubGenerator::class.java.classLoader
                )

                if (FCore.isServer) {
                    // Only the server starts RunnableTask in the background with the current
                    // loader name, while the cached loader is returned at once.
                    runAsync(null, RunnableTask(ServiceStubGenerator, loaderName))
                }
            }
        } catch (e: Throwable) {
            // On any failure the cache directory is emptied so that the next attempt starts from
            // nothing.
            val dir = cacheDir.absoluteFile
            if (dir.isDirectory) {
                // Canonicalizes the parent first, so the comparison differs only when the file
                // itself is a symbolic link; if resolution throws, the file counts as not a link.
                val checkIsSymlink = { file: File ->
                    var isSymlink = false
                    try {
                        val canon = if (file.parent == null) {
                            file
                        } else {
                            val canonDir = file.parentFile.canonicalFile
                            File(canonDir, file.name)
                        }
                        isSymlink = canon.canonicalFile != canon.absoluteFile
                    } catch (ignored: Exception) {
                    }
                    isSymlink
                }

                // Symbolic links are never descended into, so the deletion cannot reach files
                // outside the cache directory.
                if (!checkIsSymlink(dir)) {
                    dir.list()?.forEach { name ->
                        val file = File(dir, name)
                        if (file.isDirectory && !checkIsSymlink(file)) {
                            file.list()?.forEach { childName ->
                                FileDeleter.deleteWithDelay(File(file, childName))
                            }
                        }
                        file.delete()
                    }
                }
            }


            dir.delete()
            logWarn("ServiceStubGenerate", "generateAndLoad fail.", e)
        }

        // Holds null when generation threw before assigning it, and then this throws, leaving the
        // lazy value unset.
        resultClassLoader!!
    }



    /**
     * The generated stub of [clazz] (com.zenvolix.lib.generate.<name with _>). Generated dex loads
     * on ART only; on another VM (a JVM host) this throws and ClientBinder works without the stub.
     */
    fun getProxyClass(clazz: Class<*>): Class<*> {
        check(System.getProperty("java.vm.name") == "Dalvik") { "generated dex loads on ART only" }
        return classLoader.loadClass("com.zenvolix.lib.generate." + clazz.name.replace(".", "_"))
    }

    fun getHookHelper(): HookHelper = HookHelper

    /** Makes instances of generated stubs (each declares a public no-arg constructor). */
    object HookHelper {
        fun create(clazz: Class<*>): Any = clazz.getDeclaredConstructor().newInstance()
    }

    fun generateClassLoader(): ClassLoader {

        // The list of class names is stored under baseDir, separate from the versioned cacheDir.
        val dstFile = File(baseDir(), "Classes")

        val dexFile = File(cacheDir, LoaderName.value)
        val dexMaker = DexMaker()
        // A new DexMaker holds no stubs yet, so each generation declares them all again.
        generatedClasses.clear()
        // Starts with five framework classes that get no stub here; it also gains each interface
        // that does get one.
        val realClassList = mutableListOf<String>()

        realClassList.apply {
            add("android.app.ActivityThread")
            add("android.app.ActivityManager")
            add("android.app.ContextImpl")
            add("android.app.LoadedApk")
            add("android.app.ApplicationPackageManager")
        }
        val extraList = mutableListOf<GenerateMethod>()
        val serviceManager = serviceManager()
        val allServiceName = ServiceNameResolver.getServiceNames()

        run {
            allServiceName.forEach {
                // A name with no registered binder is skipped.
                val serviceBinder = serviceManager.getService(it) ?: return@forEach

                val interfaceName = getInterfaceName(serviceBinder)
                if (interfaceName.isNullOrBlank()) return@forEach

                try {
                    // An interface that cannot be loaded is skipped without a log; the catch below
                    // is reached when the Stub class or stub generation fails.
                    val realClass = interfaceName.loadClassOrNull() ?: return@forEach
                    val superClass = Class.forName("${realClass.name}\$Stub")

                    generateStub(dexMaker, realClass, superClass)

                    realClassList.add(interfaceName)
                    logInfo("ServiceStubGenerate", "generate $interfaceName")

                } catch (e: Throwable) {
                    logError("ServiceStubGenerate", "generate fail $interfaceName", e)
                    // Only IActivityManager gets a second attempt, queued in extraList and built
                    // against ActivityManagerNative.
                    runCatching {
                        // IActivityManager must not be missing, retry it with ActivityManagerNative as the super class
                        if (interfaceName == "android.app.IActivityManager") {
                            extraList.add(
                                GenerateMethod(
                                    superClass = "android.app.ActivityManagerNative",
                                    realClass = "android.app.IActivityManager"
                                )
                            )
                        }
                    }
                }
            }

        }


        // These run after the service loop, so an interface already generated there is skipped by
        // generateStub's name check, although realClassList still receives its name again.
        extraList.apply {
            add(
                GenerateMethod(
                    superClass = "android.content.ContentProviderNative",
                    realClass = "android.content.IContentProvider"
                )
            )
            add(
                GenerateMethod(
                    superClass = "android.view.IWindowSession\$Stub",
                    realClass = "android.view.IWindowSession"
                )
            )

            add(
                GenerateMethod(
                    superClass = "android.app.IActivityClientController\$Stub",
                    realClass = "android.app.IActivityClientController"
                )
            )
            add(
                GenerateMethod(
                    superClass = "android.location.ILocationListener\$Stub",
                    realClass = "android.location.ILocationListener"
                )
            )
            add(
                GenerateMethod(
                    superClass = "android.bluetooth.IBluetoothHeadset\$Stub",
                    realClass = "android.bluetooth.IBluetoothHeadset"
                )
            )

            add(
                GenerateMethod(
                    superClass = "android.bluetooth.IBluetooth\$Stub",
                    realClass = "android.bluetooth.IBluetooth"
                )
            )

            add(
                GenerateMethod(
                    superClass = "android.os.storage.IMountService\$Stub",
                    realClass = "android.os.storage.IMountService"
                )
            )
        }
        extraList.forEach {
            try {
                // A class missing on this SDK level gives null and is passed over silently.
                it.realClass.loadClassOrNull()?.apply {
                    val superClass = Class.forName(it.superClass)
                    generateStub(dexMaker, this, superClass)
                    realClassList.add(it.realClass)
                    logInfo("ServiceStubGenerate", "generate $it")

                }
            } catch (e: Throwable) {
                logWarn("ServiceStubGenerate", "generate fail ${it.realClass}", e)
            }
        }
        // Written asynchronously, so the file may not exist yet when this method returns.
        runAsync {
            dstFile.writeObject(realClassList)
        }
        // generateAndLoad writes the dex jar into cacheDir, where the next process finds it
        // through LoaderName.
        val resultClassLoader: ClassLoader =
            dexMaker.generateAndLoad(ServiceStubGenerator::class.java.classLoader, cacheDir)


        // save the name of the generated dex (generateAndLoad names it Generated_<hash>.jar)
        LoaderName.value = cacheDir.listFiles { f -> f.name.endsWith(".jar") }!!
            .maxByOrNull { it.lastModified() }!!.name

        runCatching {
            // The copy to baseDir's patch.jar is best effort, and a failure there is ignored.
            File(cacheDir, LoaderName.value).copyTo(File(baseDir(), "patch.jar"), true)
        }

        return resultClassLoader
    }

    /**
     * Declares a class extending [superClass] that forwards every method of [real]
     * to the instance handed over through setRealInterface.
     */
    fun generateStub(dexMaker: DexMaker, real: Class<Any>, superClass: Class<*>, proxyClass: Class<*>? = null) {
        // With real = IFoo and superClass = IFoo$Stub, the class built here is IFoo$Stub plus a
        // field real, a setter and one forwarding method for each IFoo method.
        val realType = TypeId.get(real)
        val superType = TypeId.get(superClass)
        // Dots become underscores so each interface maps to one flat name, e.g.
        // android.app.IActivityManager gives com/zenvolix/lib/generate/android_app_IActivityManager.
        val declaringType = TypeId.get<Any>(
            "L${"com.zenvolix.lib.generate".replace(".", "/")}/${real.name.replace(".", "_")};"
        )
        // Declaring the same type twice in one DexMaker would fail, so each name is generated only
        // once per generation.
        if (!generatedClasses.contains(declaringType.name)) {
            // The second argument is the source file name recorded in the dex.
            dexMaker.declare(declaringType, "ZenvoLix", Modifier.PUBLIC, superType)
            // A Binder must run its constructor, so the stub gets one that calls the Stub's.
            val constructor = dexMaker.declare(declaringType.getConstructor(), Modifier.PUBLIC)
            constructor.invokeDirect((superType as TypeId<Any>).getConstructor(), null, constructor.getThis(declaringType))
            constructor.returnVoid()
            // A private field of the interface type holds the target, and it stays null until
            // setRealInterface is called.
            val realInterfaceField = declaringType.getField(realType, "real")
            dexMaker.declare(realInterfaceField, Modifier.PRIVATE, null)
            val setter = dexMaker.declare(
                declaringType.getMethod(TypeId.VOID, "setRealInterface", realType),
                Modifier.PUBLIC
            )
            setter.iput(realInterfaceField, setter.getThis(declaringType), setter.getParameter(0, realType))
            setter.returnVoid()

            // declaredMethods covers only methods declared on this interface, not those inherited
            // from superinterfaces; overloads differ in their parameter TypeIds and so become
            // separate methods.
            real.declaredMethods.forEach { method ->
                val isVoid = method.returnType == Void.TYPE
                @Suppress("UNCHECKED_CAST")
                val params = method.parameterTypes.map { TypeId.get(it as Class<Any>) }.toTypedArray()
                val hello = declaringType.getMethod(TypeId.get(method.returnType), method.name, *params)
                try {
                    val code = dexMaker.declare(hello, Modifier.PUBLIC)
                    val thisLocal = code.getThis(declaringType)
                    // DexMaker requires every local to be created before the first instruction, so
                    // realLocal and resultLocal are allocated ahead of the iget.
                    val realLocal = code.newLocal(realInterfaceField.type)
                    val args = arrayOfNulls<Local<*>>(method.parameterTypes.size)
                    @Suppress("UNCHECKED_CAST")
                    val resultLocal = code.newLocal(TypeId.get(method.returnType as Class<Any>))
                    method.parameterTypes.forEachIndexed { index, _ ->
                        args[index] = code.getParameter(index, params[index])
                    }
                    // Each call loads the field anew, so a later setRealInterface takes effect at
                    // once.
                    code.iget(realInterfaceField, realLocal, thisLocal)
                    val realMethod = realInterfaceField.type
                        .getMethod(TypeId.get(method.returnType), method.name, *params)
                    if (isVoid) {
                        code.invokeInterface(realMethod, null, realLocal, *args)
                        code.returnVoid()
                    } else {
                        code.invokeInterface(realMethod, resultLocal, realLocal, *args)
                        code.returnValue(resultLocal)
                    }
                } catch (ignored: IllegalStateException) {
                    // the method is already declared
                }
            }

            // Stubs over ContentProviderNative also get getProviderName, which passes the stub
            // itself to FIContentProvider.getProviderName and returns its result.
            if (superClass.name == "android.content.ContentProviderNative") {
                val stringType = TypeId.STRING
                val hello = declaringType.getMethod(stringType, "getProviderName")
                try {
                    val code = dexMaker.declare(hello, Modifier.PUBLIC)
                    val thisLocal = code.getThis(declaringType)
                    val nameLocal = code.newLocal(stringType)
                    code.invokeStatic(
                        TypeId.get(FIContentProvider::class.java)
                            .getMethod(stringType, "getProviderName", TypeId.OBJECT),
                        nameLocal,
                        thisLocal
                    )
                    code.returnValue(nameLocal)
                } catch (ignored: IllegalStateException) {
                }
            }
            // The name is recorded only after the whole class is declared, so an exception thrown
            // before this line leaves it unrecorded.
            generatedClasses.add(declaringType.name)
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun String.loadClassOrNull(): Class<Any>? {
        // Any throwable from Class.forName, whether a missing class or a linkage error, turns into
        // null.
        return runCatching { Class.forName(this) as Class<Any> }.getOrNull()
    }

    fun getInterfaceName(iBinder: IBinder): String? {
        // The descriptor is read up to three times, once for the check and once more for either
        // return.
        if (aliasMap.containsKey(iBinder.interfaceDescriptor)) {
            return aliasMap[iBinder.interfaceDescriptor]
        }
        return iBinder.interfaceDescriptor
    }

    /**
     * Pairs an interface name with the Stub-like class its generated stub should extend.
     */
    data class GenerateMethod(var realClass: String, var superClass: String)

}
