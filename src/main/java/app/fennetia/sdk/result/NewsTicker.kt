/*
 * Keeps a queue of news items. addNews appends to it, nextNews peeks at the head, and finishNews
 * takes the head off and may put it back at the tail.
 */
package app.fennetia.sdk.result

class NewsTicker {

    var news: ArrayList<NewsBean> = arrayListOf()
    var newsIndexFinished: Int = -1

    class NewsBean {
        var text: String? = null
        var repeat_times: Int = -1
    }

    /**
     * A null list is ignored. Otherwise the items are appended in their order.
     */
    fun addNews(list: ArrayList<NewsBean>?) {
        if (list == null)
            return
        news.addAll(list)
    }

    /**
     * The queue must not be empty, because news[0] throws otherwise. For example, an item with
     * repeat_times 3 returns with 2, while an item with 1 or 0 is dropped.
     */
    fun finishNews() {
        val firstNews = news[0]
        news.removeAt(0)

        // Re-queue the news while repeats remain; -1 repeats forever
        if (firstNews.repeat_times > 1) {
            firstNews.repeat_times--
            news.add(firstNews)
        } else if (firstNews.repeat_times == -1) {
            news.add(firstNews)
        }
    }

    fun hasUnBroadcastNews(): Boolean {
        return news.isNotEmpty()
    }

    fun nextNews(): NewsBean {
        return news[0]
    }

}
