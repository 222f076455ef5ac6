/*
 * Binds each Subtitle held by an ArrayAdapter into an item_subtitle row, inflating a new view only
 * when the list offers no recycled one.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.bravato.apt.R
import com.bravato.apt.model.Subtitle

/** The subtitle search results: each row shows the file name over its language. */
class SubtitleAdapter(context: Context, subtitles: ArrayList<Subtitle>) :
    ArrayAdapter<Subtitle>(context, R.layout.item_subtitle, subtitles) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView
            ?: LayoutInflater.from(context).inflate(R.layout.item_subtitle, parent, false)
        // Both texts are rewritten on every call, so a recycled row never keeps the previous
        // subtitle's name or language.
        val subtitle = getItem(position)!!
        view.findViewById<TextView>(R.id.tvSubtitleName)!!.text = subtitle.name
        view.findViewById<TextView>(R.id.tvSubtitleLanguage)!!.text = subtitle.countryName
        return view
    }
}
