package com.pellarel.android.core.extension

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Adds the fragment over the screen's content, tagged with its class's simple name, unless a
 * fragment with that tag is already there.
 */
fun FragmentActivity.showFragment(fragment: Fragment) {
    val tag = fragment::class.java.simpleName
    if (supportFragmentManager.findFragmentByTag(tag) != null) return
    supportFragmentManager.beginTransaction()
        .add(android.R.id.content, fragment, tag)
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
