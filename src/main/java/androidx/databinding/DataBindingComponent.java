package androidx.databinding;

/** 数据绑定编译器本会按应用生成（databinding-runtime 里没有），这里手写；本应用没有绑定适配器。 */
public interface DataBindingComponent {
}
