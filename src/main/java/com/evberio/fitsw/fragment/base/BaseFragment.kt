/*
 * A shared open base that adds nothing to androidx Fragment.
 */
package com.evberio.fitsw.fragment.base

import androidx.fragment.app.Fragment

open class BaseFragment : Fragment()
