package androidx.databinding;

/** Found by DataBindingUtil by name: hands layouts to the app's mapper. */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.briverex.itime.DataBinderMapperImpl());
  }
}
