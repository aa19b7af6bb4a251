package drag

/** The drag callbacks of BRVAH's draggable module. */
typealias ItemDragListener = com.chad.library.adapter.base.listener.OnItemDragListener
