package androidx.databinding;

/** The app's binding component (data binding generates one per app; this app binds no adapters through it). */
public interface DataBindingComponent {
}
