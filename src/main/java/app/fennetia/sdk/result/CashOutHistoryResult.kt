/*
 * Holds a cash-out history reply: a status string and a list of entries, each giving one payout's
 * time, amount, status code, id, and the contact and address details attached to it.
 */
package app.fennetia.sdk.result

class CashOutHistoryResult {
    var status: String? = null
    var cash_out_history: ArrayList<CashOutHistoryBean> = ArrayList()

    class CashOutHistoryBean {
        var cash_out_time: String = ""
        var cash_out_num: Int = 0
        var status: Int = 0
        var id: Int = 0
        var full_name: String = ""
        var street_address: String = ""
        var phone: String = ""
        var zip: String = ""
        var mail: String = ""
        var reply: String = ""
    }
}
