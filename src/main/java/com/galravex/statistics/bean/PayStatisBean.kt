/*
 * Fields of pre_pay and pay_finish events, keyed by field name; null fields are left out.
 */
package com.galravex.statistics.bean

class PayStatisBean {
    var amount: Int? = null
    var order_id: String? = null
    var channel: String? = null
    var role_id: String? = null
    var server_id: String? = null
    var product_id: String? = null
    var product_name: String? = null
}
