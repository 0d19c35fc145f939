/*
 * Builds the root data-binding mapper by adding the app's own mapper as its only child.
 */
package androidx.databinding;

/** 数据绑定编译器本会生成的根映射（DataBindingUtil 按名字加载），这里手写：交给应用自己的映射。 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.dorsalix.yishi.DataBinderMapperImpl());
    }
}
