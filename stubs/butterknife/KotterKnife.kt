/*
 * Stand-in for Kotterknife's bindView (Kotlin view binding by id, in package butterknife), which no
 * registry serves. Written from this app's calls: a property that finds its view by id the first
 * time it is read, on a View or a RecyclerView.ViewHolder.
 */
package butterknife

import android.support.v7.widget.RecyclerView
import android.view.View
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** The view with this id under this view; reading the property throws if there is none. */
fun <V : View> View.bindView(id: Int): ReadOnlyProperty<View, V> = LazyView(id) { it.findViewById(id) }

/** The view with this id under the holder's item view; reading the property throws if there is none. */
fun <V : View> RecyclerView.ViewHolder.bindView(id: Int): ReadOnlyProperty<RecyclerView.ViewHolder, V> =
        LazyView(id) { it.itemView.findViewById(id) }

private class LazyView<T, V : View>(private val id: Int, private val find: (T) -> View?) : ReadOnlyProperty<T, V> {
    private var view: V? = null

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: T, property: KProperty<*>): V {
        return view ?: (find(thisRef) as V? ?: throw IllegalStateException("No view with id $id for ${property.name}"))
                .also { view = it }
    }
}
