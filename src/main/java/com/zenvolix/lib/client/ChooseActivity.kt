package com.zenvolix.lib.client

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import unnamed.ActivityManagerProvider
import unnamed.HookSettings

/**
 * Lets the user pick which of a clone user's activities handles an intent several of them match
 * (extras "intent_origin", "intent_user_id", "intent_resolve_type"), then starts it in the engine.
 */
class ChooseActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val origin = intent.getParcelableExtra<Intent>("intent_origin")
        // A missing user id falls back to user 0.
        val userId = intent.getIntExtra("intent_user_id", 0)
        val resolvedType = intent.getStringExtra("intent_resolve_type")
        // Without an origin intent there is nothing to resolve, so the chooser closes at once.
        if (origin == null) {
            finish()
            return
        }
        val matches = HookSettings.packageManagerProvider.get()
            .queryIntentActivities(origin, 0, resolvedType, userId).orEmpty()
        // labels keeps the order of matches, so a clicked position indexes straight into matches.
        val labels = matches.map { it.loadLabel(packageManager).toString() }
        val list = ListView(this)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, labels)
        list.setOnItemClickListener { _, _, position, _ ->
            val info = matches[position].activityInfo
            // Copy of origin pinned to the chosen component, with its other contents kept.
            val target = Intent(origin).setComponent(ComponentName(info.packageName, info.name))
            ActivityManagerProvider.instance.get()
                .startActivity(userId, target, resolvedType, null, null, -1, 0, null)
            // Closes once the choice is started.
            finish()
        }
        setContentView(list)
    }
}
