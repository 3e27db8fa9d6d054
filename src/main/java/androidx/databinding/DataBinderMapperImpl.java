package androidx.databinding;

/**
 * The mapper that DataBindingUtil instantiates by this exact name. It merges the app's own mapper,
 * which in turn brings in the base adapters library mapper through collectDependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new de.torralix.fleetbutler.DataBinderMapperImpl());
  }
}
