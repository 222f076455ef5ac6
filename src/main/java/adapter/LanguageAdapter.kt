/*
 * Supplies Language rows to an AdapterView through ArrayAdapter, reusing any recycled row view and
 * marking at most one row as activated, the one whose position equals selectedIndex.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.bravato.apt.R
import com.bravato.apt.model.Language

/** The subtitle language list: one name a row, the selected row marked (activated). */
class LanguageAdapter(context: Context, languages: ArrayList<Language>) :
    ArrayAdapter<Language>(context, R.layout.item_language, languages) {

    /**
     * -1 matches no position, so no row starts out activated.
     */
    private var selectedIndex = -1

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
        // Redraws the visible rows so both the old and the new selection update.
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView
            ?: LayoutInflater.from(context).inflate(R.layout.item_language, parent, false)
        view.findViewById<TextView>(R.id.tvLanguageName)!!.text = getItem(position)!!.name
        // Set on every call because a recycled view still carries the activated state of the row
        // it showed before.
        view.isActivated = position == selectedIndex
        return view
    }
}
