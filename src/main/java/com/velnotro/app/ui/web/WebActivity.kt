/*
 * Shows a web page inside the app, reading the address from the intent extra "IntentUrl" and
 * loading it once in onCreate. JavaScript is on, and the page title is copied into the toolbar.
 * Every link the page follows opens in the same WebView, and Back steps through that history
 * before closing. When the page asks for a file, the WebView's callback is kept in
 * filePathCallback until the document picker returns, and the chosen URIs are then passed back to
 * the page.
 */
package com.velnotro.app.ui.web

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.result.contract.ActivityResultContracts
import by.kirich1409.viewbindingdelegate.viewBinding
import com.app.clone.box.R
import com.velnotro.app.base.BaseActivity
import com.app.clone.box.databinding.ActivityWebBinding

class WebActivity : BaseActivity() {

    // --- Delegates ---
    private val binding by viewBinding(ActivityWebBinding::bind)

    // --- State ---
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    private var initialUrl = ""

    // --- Launchers ---
    private val filePickerLauncher = registerForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        uris?.let { filePathCallback?.onReceiveValue(it.toTypedArray()) }
    }

    override fun onToolbarReady() {
        toolbar.setNavigationOnClickListener { finish() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        setUpToolbar(showBack = true)
        // A missing extra becomes the empty string, which is then passed to loadUrl as is.
        initialUrl = intent.getStringExtra("IntentUrl") ?: ""
        setupWebView()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        with(binding.webView) {
            settings.javaScriptEnabled = true
            // chromeClient and webClient are declared further down, but they are property
            // initializers, so both exist before onCreate runs.
            webChromeClient = chromeClient
            webViewClient = webClient
            loadUrl(initialUrl)
        }
    }

    override fun onBackPressed() {
        // Back first walks back through the pages visited in this WebView, and only leaves the
        // screen when there is no earlier page.
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            finish()
        }
    }

    // --- Clients ---
    private val chromeClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            setToolbarTitle(title.toString())
        }

        override fun onShowFileChooser(
            webView: WebView?,
            callback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            // The callback is kept so the picker result can reach it; the picker is launched only
            // when params are non-null. Returning true tells WebView that the app handles the
            // request.
            filePathCallback = callback
            if (fileChooserParams != null) {
                filePickerLauncher.launch(arrayOf("*/*"))
            }
            return true
        }
    }

    private val webClient = object : WebViewClient() {
        // Loading every URL in this same WebView and returning true keeps navigation inside the
        // app instead of handing links to another app.
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            url?.let { binding.webView.loadUrl(it) }
            return true
        }
    }
}
