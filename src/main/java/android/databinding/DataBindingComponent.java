package android.databinding;

/**
 * Written by hand in place of the data-binding compiler's output (none runs in this build). Every
 * binding adapter of the project is static, so the component needs no getters.
 */
public interface DataBindingComponent {
}
