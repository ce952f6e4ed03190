package androidx.databinding;

/**
 * Written as the data-binding compiler generates it for the app: DataBindingUtil finds each
 * layout's binding through the mappers of the modules that use data binding.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.melsavan.uniplugin_video.DataBinderMapperImpl());
    }
}
