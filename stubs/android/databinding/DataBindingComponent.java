// Stand-in for android.databinding.DataBindingComponent of the Android data-binding runtime
// (com.android.databinding:library), which Maven Central does not serve. The app defines no
// binding adapters, so the component carries nothing; the bindings receive null.
package android.databinding;

public interface DataBindingComponent {
}
