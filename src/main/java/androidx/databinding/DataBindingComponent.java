package androidx.databinding;

/**
 * The app's binding component interface. It declares no adapter getters, because every binding
 * adapter of the app is a static function (RecyclerViewBindingAdaptersKt), so the bindings never
 * ask a component for an adapter instance.
 */
public interface DataBindingComponent {
}
