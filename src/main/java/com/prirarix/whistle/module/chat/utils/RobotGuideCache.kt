/*
 * Persists the guide's tab list and per-tab question map as JSON strings under two fixed keys
 * through CacheHelper, and reads them back for the next dialog. Saves are posted as Runnables to
 * the application's handler, so the write happens later on that handler's thread, not inside the
 * dismiss callback. Each task keeps the list or map it was given and serializes it only when it
 * runs. Reads run at once and return null when nothing is stored under the key.
 */
package com.prirarix.whistle.module.chat.utils

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.prirarix.baselib.cache.CacheHelper
import com.prirarix.baselib.util.JsonUtils
import com.prirarix.whistle.common.app.WhistleApplication
import com.prirarix.whistle.module.chat.model.RobotQBean

class RobotGuideCache {
    companion object {
        private const val TAG_CACHE_TAB = "cache_key_robot_guide_tab"
        private const val TAG_CACHE_QUESTION = "cache_key_robot_guide_question"

        /**
         * Returns immediately; SaveTabsTask does the JSON conversion and write when the handler
         * runs it.
         */
        fun saveTabs(context: Context, dataMap: List<RobotGuide.CategoryBean>) {
            WhistleApplication.getInstance().handler.post(SaveTabsTask(context, dataMap))
        }

        fun saveQuestions(context: Context, dataMap: LinkedHashMap<String, List<RobotQBean>>) {
            WhistleApplication.getInstance().handler.post(SaveQuestionsTask(context, dataMap))
        }

        /** The tabs that the last guide saved, or null. */
        fun readTabs(context: Context): List<RobotGuide.CategoryBean>? {
            // A missing key returns null, which showDialog takes as no cached tabs.
            val json = CacheHelper.getInstance(context).getAsString(TAG_CACHE_TAB) ?: return null
            // The type token carries the generic element type, so the JSON is rebuilt as
            // CategoryBean objects rather than generic maps.
            return JsonUtils.fromJson(json, CategoryTypeToken().type)
        }

        /** The questions of each tab that the last guide saved, or null. */
        fun readQuestions(context: Context): LinkedHashMap<String, List<RobotQBean>>? {
            val json = CacheHelper.getInstance(context).getAsString(TAG_CACHE_QUESTION) ?: return null
            // Keys are tab id strings, matching the keys loadQuestions looks up in fallbackCache.
            return JsonUtils.fromJson(json, QuestionMapTypeToken().type)
        }

        class SaveTabsTask(private val context: Context, private val list: List<RobotGuide.CategoryBean>) : Runnable {
            override fun run() {
                CacheHelper.getInstance(context).put(TAG_CACHE_TAB, JsonUtils.toJson(list))
            }
        }

        /**
         * A later save overwrites the whole question entry, so tabs present only in an earlier
         * save are lost.
         */
        class SaveQuestionsTask(private val context: Context, private val questionMap: LinkedHashMap<String, List<RobotQBean>>) : Runnable {
            override fun run() {
                CacheHelper.getInstance(context).put(TAG_CACHE_QUESTION, JsonUtils.toJson(questionMap))
            }
        }

        // Gson type tokens for the cached tab list and the cached question map
        class CategoryTypeToken : TypeToken<List<RobotGuide.CategoryBean>>()
        class QuestionMapTypeToken : TypeToken<LinkedHashMap<String, List<RobotQBean>>>()

    }
}
