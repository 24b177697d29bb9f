package app.fragment

import androidx.fragment.app.Fragment

/** 携带关联 Fragment 的运行时异常 */
class FragmentException(val fragment: Fragment, message: String) : RuntimeException(message)
