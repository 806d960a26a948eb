package lib.core.adapter;

/** The order in which rows are added to a list: as given, or the other way round. */
public enum SortOrder {
    ASC, DESC
}
