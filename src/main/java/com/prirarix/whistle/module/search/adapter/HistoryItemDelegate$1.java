package com.prirarix.whistle.module.search.adapter;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The type of the stored keyword list.
 */
final class HistoryItemDelegate$1 extends TypeToken<List<String>> {
    HistoryItemDelegate$1(HistoryItemDelegate delegate) {
    }
}
