package kotlinx.android.synthetic.main.fragment_video

import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bravato.apt.R

// The views of fragment_video under the names VideoFragment uses for them (the Kotlin Android
// Extensions plugin that generated this package is gone). The layout's ids are the ones
// RecentLocalFragment looks up, which inflates the same layout.

val Fragment.rcvVideo: RecyclerView
    get() = requireView().findViewById(R.id.recyclerView)

val Fragment.progressBar: ProgressBar
    get() = requireView().findViewById(R.id.progressBar)

val Fragment.tvEmptyList: TextView
    get() = requireView().findViewById(R.id.tvEmpty)
