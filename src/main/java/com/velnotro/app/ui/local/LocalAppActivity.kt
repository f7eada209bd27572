/*
 * Lets the user pick installed apps from a list, or an APK file, and hands them to
 * BoxInstallActivity for installation. onCreate wires the views in a fixed order, and loadData
 * then fills a FastAdapter list from LocalAppsViewModel's LiveData, keeping any active search
 * filter. A floating button switches into a multi-select mode where taps toggle items and a
 * counter drives the toolbar title. Blocked or unsupported apps are refused with a toast before
 * any selection or install happens. A successful install or a back press from the plain list ends
 * the activity with RESULT_OK.
 */
package com.velnotro.app.ui.local

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.app.clone.box.R
import com.velnotro.app.base.BaseActivity
import com.velnotro.app.ui.install.BoxInstallActivity
import com.velnotro.app.ui.install.progress.InstallProgressFragment
import com.velnotro.utils.extension.setVisibleIf
import com.ferfalk.simplesearchview.SimpleSearchView
import com.mikepenz.fastadapter.ISelectionListener
import com.mikepenz.fastadapter.adapters.FastItemAdapter
import com.mikepenz.fastadapter.select.SelectExtension
import com.mikepenz.fastadapter.select.getSelectExtension
import by.kirich1409.viewbindingdelegate.internal.findRootView
import com.app.clone.box.databinding.ActivityLocalAppsBinding
import java.util.concurrent.atomic.AtomicInteger
import unnamed.App
import unnamed.LocalAppItem
import unnamed.LocalAppState
import unnamed.PickApkContract
import unnamed.showToast

class LocalAppActivity : BaseActivity() {
    companion object {
        fun start(activity: BaseActivity, userId: Int?) {
            val intent = Intent(activity, LocalAppActivity::class.java).apply {
                putExtra("userID", userId)
            }
            // The caller receives the result under request code 111 when this activity calls
            // setResult and finishes.
            activity.startActivityForResult(intent, 111)
        }
    }

    /**
     * Scoped to this activity, so the view model and its loaded list survive configuration
     * changes.
     */
    private val viewModel: LocalAppsViewModel by viewModels()

    private val fastAdapter: FastItemAdapter<LocalAppItem> by lazy {
        FastItemAdapter()
    }

    /**
     * Creating the select extension registers it with fastAdapter, and the selection settings in
     * initMultiSelect act on this instance.
     */
    private val selectHelper: SelectExtension<LocalAppItem> by lazy {
        fastAdapter.getSelectExtension()
    }

    /**
     * Number of currently selected items, kept by the selection listener and reset to 0 on
     * entering select mode.
     */
    private val selectedCount = AtomicInteger(0)

    /**
     * Holds the last typed query so that a reloaded list in loadData can be filtered again with
     * it; null means no filter.
     */
    private var searchQuery: String? = null
    /**
     * Binds to the root view set in onCreate, so it must not be read before setContentView has
     * run.
     */
    private val binding: ActivityLocalAppsBinding by lazy(LazyThreadSafetyMode.NONE) {
        ActivityLocalAppsBinding.bind(findRootView(this))
    }

    /**
     * Registered as a field so that registration happens before the activity starts; a null uri,
     * such as from a cancelled pick, starts nothing.
     */
    private val apkPicker =
        registerForActivityResult(PickApkContract()) { uri ->
            if (uri != null) {
                BoxInstallActivity.start(this, currentUserID(), uri)
            }
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // REQUEST_INSTALL is the request code the install flow answers with; any other code is
        // ignored here.
        if (requestCode == BoxInstallActivity.REQUEST_INSTALL) {
            val installComplete =
                data?.getBooleanExtra(InstallProgressFragment.resultKey, false) ?: false
            if (installComplete) {
                // 成功安装一个，结束当前activity，返回上级
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }

    /**
     * Back press unwinds one layer at a time: first an open search, which also clears the filter,
     * then select mode, and only then does it leave the activity.
     */
    override fun onBackPressed() {
        when {
            binding.searchView.isSearchOpen -> {
                binding.searchView.closeSearch()
                searchQuery = null
                fastAdapter.filter(null)
            }

            selectHelper.isSelectable -> exitSelectMode()
            else -> {
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before the init calls below, because each of them reads the lazy binding.
        setContentView(R.layout.activity_local_apps)
        setUpToolbar(R.string.install_app, true)
        initMultiSelect()
        initRecyclerView()
        initSearch()
        loadData()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_local_app, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.local_search -> {
                binding.searchView.showSearch()
            }

            // The picked APK goes to apkPicker's callback, which starts a single install.
            R.id.local_apk -> apkPicker.launch(Unit)

            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Closes the search view whenever the activity leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        binding.searchView.closeSearch()
    }

    private fun enterSelectMode() {
        selectHelper.isSelectable = true
        toolbar.setTitle(getString(R.string.select_num, 0))
        binding.fab.setImageResource(R.drawable.ic_done_all_light)
        // The button stays hidden until the selection listener sees at least one selected item.
        binding.fab.setVisibleIf(false)
        selectedCount.set(0)
    }

    private fun exitSelectMode() {
        selectHelper.isSelectable = false
        selectHelper.deselect()
        toolbar.setTitle(R.string.install_app)
        binding.fab.setImageResource(R.drawable.ic_menu_light)
        binding.fab.setVisibleIf(true)
    }

    private fun initMultiSelect() {
        binding.fab.setOnClickListener {
            // In select mode the button installs every selected app as one batch; items with no
            // app or package name are left out.
            if (selectHelper.isSelectable) {
                val apps = arrayListOf<String>()
                selectHelper.selectedItems.forEach {
                    it.app?.packageName?.apply {
                        apps += this
                    }
                }
                startInstall(apps)
            } else {
                enterSelectMode()
            }
        }

        // Items are not selectable at first; once enabled, a plain tap toggles an item and several
        // can be chosen at once.
        selectHelper.isSelectable = false
        selectHelper.multiSelect = true
        selectHelper.selectOnLongClick = false
        selectHelper.allowDeselection = true
        selectHelper.selectionListener = object : ISelectionListener<LocalAppItem> {
            override fun onSelectionChanged(
                item: LocalAppItem,
                selected: Boolean,
            ) {
                if (selected) {
                    selectedCount.incrementAndGet()
                } else {
                    selectedCount.decrementAndGet()
                }
                // Example: selecting two items and then deselecting one leaves the count at 1, so
                // the title shows 1 and the button stays visible.
                toolbar.setTitle(getString(R.string.select_num, selectedCount.get()))
                binding.fab.setVisibleIf(selectedCount.get() != 0)
            }
        }
        // Runs before selection; returning true consumes the tap, so a blocked or unsupported app
        // can neither be selected nor installed.
        fastAdapter.onPreClickListener = { _, _, item, _ ->
            if (item.app?.file == null && isSecureEnvRequired(item.app!!.packageName)) {
                showToast(getString(R.string.no_allowed_clone))
                true // consume
            } else if (item.app?.isSupport != true) {
                showToast(getString(R.string.no_suuport_abi))
                true
            } else false
        }
    }

    private fun initRecyclerView() {
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.itemAnimator = DefaultItemAnimator()
        binding.recyclerView.adapter = fastAdapter
        // Case-insensitive substring match on package name or label; items without an app always
        // pass. Example: the query "MAIL" matches "com.demo.mailbox".
        fastAdapter.itemFilter.filterPredicate = { model, constraint ->
            val app = model.app
            app == null || app.packageName.contains(constraint.toString(), true) ||
                    app.name.contains(constraint.toString(), true)
        }
        // Outside select mode a supported app installs on a single tap; in select mode this
        // listener starts no install. Every branch returns true.
        fastAdapter.onClickListener = { _, _, item, _ ->
            if (item.app?.file == null && isSecureEnvRequired(item.app!!.packageName)) {
                showToast(getString(R.string.no_allowed_clone))
                true
            } else if (item.app?.isSupport == true) {
                if (!selectHelper.isSelectable) {
                    item.app?.apply {
                        startInstall(arrayListOf(packageName))
                    }
                }
                true
            } else {
                showToast(getString(R.string.no_suuport_abi))
                true
            }
        }
    }

    private fun initSearch() {
        val searchViewListener = object : SimpleSearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String) = true

            override fun onQueryTextChange(newText: String): Boolean {
                searchQuery = newText
                fastAdapter.filter(newText)
                return true
            }

            override fun onQueryTextCleared(): Boolean {
                searchQuery = null
                fastAdapter.filter(null)
                return true
            }
        }
        binding.searchView.setOnQueryTextListener(searchViewListener)
    }

    //是否启动机密计划需要的环境？
    fun isSecureEnvRequired(packageName: String): Boolean {
        // PackageManager.getProperty only exists from Android 12 (API 31), so older versions
        // report false.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                val ctx = App.ctx()
                val pkm = ctx.packageManager
                // Throws if the package does not declare the property, and the catch turns that
                // into false. Only a declared integer value of 1 counts as required.
                val prop = pkm.getProperty("REQUIRE_SECURE_ENV", packageName)
                prop.integer == 1
            } catch (_: Exception) {
                false
            }
        } else false
    }

    private fun loadData() {
        viewModel.state.observe(this, stateObserver)
        // Each call starts a fresh load; the observer maps Loading, Empty and Success to the state
        // layout's views.
        viewModel.getLocalAppList().observe(this) {
            when (it) {
                is LocalAppState.Empty -> binding.stateLayout.showEmpty()
                is LocalAppState.Success -> {
                    binding.stateLayout.showContent()
                    val list = it.apps
                    fastAdapter.setNewList(list.map { LocalAppItem().withApp(it) })
                    // Setting a new list drops the current filter, so the saved query is applied
                    // again to keep an open search consistent.
                    fastAdapter.filter(searchQuery)
                }

                is LocalAppState.Loading -> binding.stateLayout.showLoading()
            }
        }
    }

    private fun startInstall(apps: ArrayList<String>) {
        // All installs, single or batch, pass the package names to the batch entry point, together
        // with currentUserID().
        BoxInstallActivity.startBatch(this, currentUserID(), apps)
    }
}
