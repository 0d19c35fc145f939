/*
 * Shows a bottom-sheet wheel picker over a list of strings and reports the confirmed string and
 * its index to an optional listener. The constructor inflates the layout, makes the sheet
 * container transparent, turns off wheel looping and wires the listeners. Each show() call copies
 * the new list into the wheel, resets the selection to the first item and opens the dialog. Wheel
 * scrolls keep position and scope in step, and the confirm button fills in scope from position
 * when no scroll has happened since the last show().
 */
package com.cyladex.yidouxiao.custom

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.databinding.DataBindingUtil

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.dorsalix.yishi.R
import com.dorsalix.yishi.databinding.DialogSelectScopeBinding
import com.dorsalix.yishi.utils.StringUtils

class SelectScopeDialog(context: Context) {
    var context: Context? = context
    var selectListener: SelectListener? = null
    private val data = ArrayList<String>()
    private val dataBinding: DialogSelectScopeBinding =
        DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.dialog_select_scope, null, false)
    private val dialog: BottomSheetDialog = BottomSheetDialog(context)

    private var scope: String = ""
    private var position: Int = 0

    fun show(data: ArrayList<String>){
        initData(data)
        dialog.show()
    }

    private fun initData(data: ArrayList<String>) {
        this.data.clear()
        this.data.addAll(data)
        // The wheel starts at the first item again, so drop the previous selection
        position = 0
        scope = ""

        dataBinding.loopView.setItems(data)
        dataBinding.loopView.setCurrentPosition(0)
    }

    init {
        dialog.setContentView(dataBinding.root)
        // The non-null assertion throws during construction if the sheet container view is not
        // found.
        val bottomSheet: View = dialog.delegate.findViewById(cc.shinichi.library.R.id.design_bottom_sheet)!!
        bottomSheet.setBackgroundColor(context.resources.getColor(R.color.transparent))
        dataBinding.loopView.setNotLoop()
        setListener()
    }

    private fun setListener() {
        // This only fires when the wheel moves, so scope stays empty until the user scrolls.
        dataBinding.loopView.setListener {
            position = it
            scope = data[it]
        }
        dataBinding.tvCancel.setOnClickListener { dialog.dismiss() }
        dataBinding.tvSure.setOnClickListener {
            // With no listener set, confirming just closes the dialog.
            if(selectListener != null) {
                // Confirming without scrolling sends data[position], which is index 0 after
                // initData, so the list needs at least one item.
                if(StringUtils.isEmpty(scope)) {
                    scope = data[position]
                }
                selectListener?.selected(scope, position)
            }
            dialog.dismiss()
        }
    }

    interface SelectListener {
        fun selected(scope: String, position: Int)
    }
}
