package com.pellarel.android.core.extension

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Adds the fragment over the screen's content, tagged with its class's simple name.
 */
fun FragmentActivity.showFragment(fragment: Fragment) {
    supportFragmentManager.beginTransaction()
        .add(android.R.id.content, fragment, fragment::class.java.simpleName)
        .commitAllowingStateLoss()
}

fun FragmentActivity.removeFragment(tag: String) {
    supportFragmentManager.findFragmentByTag(tag)?.let {
        supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
    }
}

fun FragmentActivity.showDialog(dialog: DialogFragment) {
    dialog.show(supportFragmentManager, dialog::class.java.simpleName)
}

fun Fragment.showFragment(fragment: Fragment) {
    requireActivity().showFragment(fragment)
}
