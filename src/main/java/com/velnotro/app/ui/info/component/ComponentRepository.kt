package com.velnotro.app.ui.info.component

import android.content.pm.ComponentInfo
import android.content.pm.PackageManager
import com.zenvolix.lib.FCore
import unnamed.BlackList
import unnamed.BoxComponentBean

/**
 * The components of a clone by type ('a' activities, 's' services, 'b' receivers, 'c' providers,
 * 'p' processes), each enabled unless the engine's [BlackList] refuses it for that user.
 */
object ComponentRepository {
    /**
     * One query asks for all four component kinds, so every type reads the same package info.
     */
    private const val FLAGS = PackageManager.GET_ACTIVITIES or PackageManager.GET_SERVICES or
            PackageManager.GET_RECEIVERS or PackageManager.GET_PROVIDERS

    /**
     * An uninstalled package or an unknown type code gives an empty list. A null array counts as
     * empty.
     */
    private fun components(userId: Int, pkg: String, type: Int): List<ComponentInfo> {
        val info = FCore.get().getPackageInfo(pkg, FLAGS, userId) ?: return emptyList()
        return when (type) {
            'a'.code -> info.activities.orEmpty().toList()
            's'.code -> info.services.orEmpty().toList()
            'b'.code -> info.receivers.orEmpty().toList()
            'c'.code -> info.providers.orEmpty().toList()
            else -> emptyList()
        }
    }

    private fun allComponents(userId: Int, pkg: String) =
        listOf('a', 's', 'b', 'c').flatMap { components(userId, pkg, it.code) }

    fun getComponents(userId: Int, pkg: String, type: Int): List<BoxComponentBean> {
        if (type == 'p'.code) {
            // A component without its own process name runs in the package's default process,
            // which is named after the package. distinct keeps one entry per process.
            val processes = allComponents(userId, pkg).map { it.processName ?: pkg }.distinct()
            // A process entry is checked and set with a null component name, which stands for the
            // process as a whole.
            return processes.map { BoxComponentBean(it, !BlackList.instance.isBlack(userId, pkg, it, null)) }
        }
        return components(userId, pkg, type).map {
            BoxComponentBean(it.name, !BlackList.instance.isBlack(userId, pkg, it.processName, it.name))
        }
    }

    fun setComponentEnabled(userId: Int, pkg: String, type: Int, name: String, enabled: Boolean) {
        if (type == 'p'.code) {
            BlackList.instance.setBlack(userId, pkg, name, null, !enabled)
            return
        }
        // A name that is no longer among the package's components of that type is ignored.
        val component = components(userId, pkg, type).firstOrNull { it.name == name } ?: return
        BlackList.instance.setBlack(userId, pkg, component.processName, name, !enabled)
    }
}
