/*
 * Exposes a Java-callable set of statistics tracking calls that forward to StatisConstant once
 * required identifiers and fields are present. The object keeps no state besides the log tag. When
 * a check fails, the call writes an error to Log.e and returns early, so nothing reaches
 * StatisConstant and the caller gets no other signal. Pay and role calls check fields on their
 * bean, while login, register, box and event calls check a single string. exitGame is the one call
 * that also touches the database, closing it after StatisConstant's own exit handling.
 */
package com.galravex.statistics

import android.util.Log
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.db.GmDatabaseHelper
import com.galravex.statistics.bean.ExpandInfoBean
import com.galravex.statistics.bean.PayStatisBean
import com.galravex.statistics.bean.RoleStatisBean
import com.galravex.statistics.constant.StatisConstant

object StatisManager {

    /**
     * Every validation message is logged under the shared SDK tag rather than one specific to this
     * object.
     */
    private val TAG: String = SDKConstant.SDK_TAG

    /**
     * 游戏内获取OAID
     */
    @JvmStatic
    fun getOAID(): String {
        return StatisConstant.getOAID()
    }

    /**
     * 设置访问页面属性
     */
    @JvmStatic
    fun setAccessPage(map: Map<String, Any?>) {
        StatisConstant.setAccessPage(map)
    }

    /**
     * 设备启动埋点
     */
    @JvmStatic
    fun deviceLogin() {
        StatisConstant.onDeviceStartReception()
    }

    /**
     * 游戏内部登录
     * @param user_id       游戏内账号ID
     * @param map           自定义属性字典
     */
    @JvmStatic
    @JvmOverloads
    fun setLogin(user_id: String, map: Map<String, Any?>? = null) {
        // An empty user_id drops the login event entirely, while a null map is allowed and passed
        // through unchanged.
        if (user_id.isEmpty()) {
            Log.e(TAG, "setLogin: user_id为空")
            return
        }
        StatisConstant.setLogin(user_id, map)
    }

    /**
     * 注册埋点, 用于用户注册时登记的数据
     * @param user_id       游戏内账号ID
     * @param map           自定义属性字典
     */
    @JvmStatic
    @JvmOverloads
    fun setRegister(user_id: String, map: Map<String, Any?>? = null) {
        if (user_id.isEmpty()) {
            Log.e(TAG, "setRegister: user_id为空")
            return
        }
        StatisConstant.setRegister(user_id, map)
    }

    /**
     * 设置Box ID
     */
    @JvmStatic
    fun setBoxID(box_id: String) {
        if (box_id.isEmpty()) {
            Log.e(TAG, "setBoxID: box_id为空")
            return
        }
        StatisConstant.setBoxID(box_id)
    }

    /**
     * CP自定义事件埋点，用于用户自定义事件
     * @param event_name      事件名称
     * @param map             自定义属性字典
     */
    @JvmStatic
    fun setOnEvent(event_name: String, map: Map<String, Any?>? = null) {
        // setOnEvent has a default map but no @JvmOverloads, so Java callers must pass the map
        // argument explicitly, possibly as null.
        if (event_name.isEmpty()) {
            Log.e(TAG, "setOnEvent: event_name为空")
            return
        }
        StatisConstant.setOnEvent(event_name, map)
    }

    /**
     * CP扩展信息记录，用于自定义信息
     * @param bean   实体类
     */
    @JvmStatic
    fun setExpandInfo(bean: ExpandInfoBean) {
        StatisConstant.setExpandInfo(bean)
    }

    /**
     * 充值前数据记录
     * @param bean   实体类
     * @param map    自定义属性字典
     */
    @JvmStatic
    @JvmOverloads
    fun setPrePay(bean: PayStatisBean, map: Map<String, Any?>? = null) {
        // The checks run in a fixed order and stop at the first failure, so only one missing field
        // is reported per call. For example, a bean with amount 0 and no order_id logs only the
        // amount message. The amount check rejects a null or zero value.
        if (bean.amount == null || bean.amount == 0) {
            Log.e(TAG, "setPrePay: amount必填参数为空或amount小于0")
            return
        }
        if (bean.order_id.isNullOrEmpty()) {
            Log.e(TAG, "setPrePay: order_id为空")
            return
        }
        if (bean.channel.isNullOrEmpty()) {
            Log.e(TAG, "setPrePay: channel为空")
            return
        }
        if (bean.role_id.isNullOrEmpty()) {
            Log.e(TAG, "setPrePay: role_id为空")
            return
        }
        if (bean.server_id.isNullOrEmpty()) {
            Log.e(TAG, "setPrePay: server_id为空")
            return
        }
        StatisConstant.setPrePay(bean, map)
    }

    /**
     * 充值完成数据记录
     * @param bean   实体类
     * @param map    自定义属性字典
     */
    @JvmStatic
    @JvmOverloads
    fun setPayFinish(bean: PayStatisBean, map: Map<String, Any?>? = null) {
        // Applies the same five checks as setPrePay in the same order, so a bean accepted by one
        // is accepted by the other.
        if (bean.amount == null || bean.amount == 0) {
            Log.e(TAG, "setPrePay: amount必填参数为空或amount小于0")
            return
        }
        if (bean.order_id.isNullOrEmpty()) {
            Log.e(TAG, "setPrePay: order_id为空")
            return
        }
        if (bean.channel.isNullOrEmpty()) {
            Log.e(TAG, "setPrePay: channel为空")
            return
        }
        if (bean.role_id.isNullOrEmpty()) {
            Log.e(TAG, "setPrePay: role_id为空")
            return
        }
        if (bean.server_id.isNullOrEmpty()) {
            Log.e(TAG, "setPrePay: server_id为空")
            return
        }
        StatisConstant.setPayFinish(bean, map)
    }

    /**
     * 角色创建埋点
     * @param bean   实体类
     * @param map    自定义属性字典
     */
    @JvmStatic
    @JvmOverloads
    fun setCreateRole(bean: RoleStatisBean, map: Map<String, Any?>? = null) {
        // Role creation requires role_id, server_id and job_id, and task_id is not looked at here.
        if (bean.role_id.isNullOrEmpty()) {
            Log.e(TAG, "setCreateRole: role_id为空")
            return
        }
        if (bean.server_id.isNullOrEmpty()) {
            Log.e(TAG, "setCreateRole: server_id为空")
            return
        }
        if (bean.job_id.isNullOrEmpty()) {
            Log.e(TAG, "setCreateRole: job_id为空")
            return
        }
        StatisConstant.setCreateRole(bean, map)
    }

    /**
     * 角色登录埋点
     * @param bean   实体类
     * @param map    自定义属性字典
     */
    @JvmStatic
    @JvmOverloads
    fun enterGame(bean: RoleStatisBean, map: Map<String, Any?>? = null) {
        // Only server_id and job_id are required before forwarding, and role_id is not checked in
        // this call.
        if (bean.server_id.isNullOrEmpty()) {
            Log.e(TAG, "enterGame: server_id为空")
            return
        }
        if (bean.job_id.isNullOrEmpty()) {
            Log.e(TAG, "enterGame: job_id为空")
            return
        }
        StatisConstant.enterGame(bean, map)
    }

    /**
     * 角色任务接取埋点
     * @param bean   实体类
     * @param map    自定义属性字典
     */
    @JvmStatic
    @JvmOverloads
    fun setRoleTask(bean: RoleStatisBean, map: Map<String, Any?>? = null) {
        if (bean.role_id.isNullOrEmpty()) {
            Log.e(TAG, "setRoleTask: role_id为空")
            return
        }
        if (bean.server_id.isNullOrEmpty()) {
            Log.e(TAG, "setRoleTask: server_id为空")
            return
        }
        // task_id is checked last, so its message appears only once role_id and server_id are both
        // present.
        if (bean.task_id.isNullOrEmpty()) {
            Log.e(TAG, "setRoleTask: 任务ID为空")
            return
        }
        StatisConstant.setRoleTask(bean, map)
    }

    /**
     * 退出游戏并关闭数据库
     */
    @JvmStatic
    fun exitGame() {
        // StatisConstant.exitGame runs before the database is closed, so whatever it does on exit
        // happens while the database is still open.
        StatisConstant.exitGame()
        GmDatabaseHelper.closeDatabase()
    }

    /**
     * 获取设备信息
     */
    @JvmStatic
    fun printDeviceInfo(): Map<String, Any?> {
        // Returns the map built by StatisConstant as it is, and this method itself prints nothing.
        return StatisConstant.printDeviceInfo()
    }
}
