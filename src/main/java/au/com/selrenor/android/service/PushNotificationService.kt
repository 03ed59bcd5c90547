/*
 * Receives Firebase push messages, lets the Braze handler consume its own messages first, and then
 * dispatches on the "type" field. "pay" and "bill" payloads become events posted on the
 * main-thread bus. A bill is also stored, and when it has a coupon and the app is in the
 * background, a payment notification is shown. "creditChange" sets wallet flags and shows a
 * transfer notification whose tap target depends on the reason and pending values. Notifications
 * pass through createChannel and showNotification, and parsing errors are logged rather than
 * rethrown.
 */
package au.com.selrenor.android.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import au.com.selrenor.android.App
import au.com.selrenor.android.MerchantListActivity
import au.com.selrenor.android.R
import au.com.selrenor.android.SplashActivity
import au.com.selrenor.android.data.AccountManager
import au.com.selrenor.android.data.AppSettings
import au.com.selrenor.android.data.PaymentBillStore
import au.com.selrenor.android.model.Transaction
import au.com.selrenor.android.model.WalletBalanceStore
import au.com.selrenor.android.profile.TransactionHistoryActivity
import au.com.selrenor.android.util.ErrorLogger
import au.com.selrenor.android.util.KeyboardUtils
import au.com.selrenor.android.util.MainThreadBus
import au.com.selrenor.android.util.ServiceScheduler
import au.com.selrenor.android.net.model.DetailHolder
import au.com.selrenor.android.net.model.ItemDetail
import au.com.selrenor.android.wallet.WalletState

import com.appboy.AppboyFirebaseMessagingService
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation
import com.newrelic.agent.android.instrumentation.Instrumented

import org.json.JSONObject

@Instrumented
class PushNotificationService : FirebaseMessagingService() {

  /**
   * create a notification channel
   *
   * @param channelId the id of the channel
   * @param channelName the name of the channel
   * @param description the description of the channel
   * @return the channel, or null below API 26
   */
  private fun createChannel(channelId: String, channelName: String, description: String): NotificationChannel? {
    // Channels exist only from API 26. Below that, null is returned and showNotification skips
    // channel registration.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val notificationChannel =
        NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
      notificationChannel.setShowBadge(true)
      notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
      notificationChannel.setBypassDnd(true)
      notificationChannel.description = description
      return notificationChannel
    }
    return null
  }

  override fun onMessageReceived(remoteMessage: RemoteMessage) {
    super.onMessageReceived(remoteMessage)
    val data = remoteMessage.data
    // When Braze reports that it handled the message, none of the type handling below runs.
    if (AppboyFirebaseMessagingService.handleBrazeRemoteMessage(this, remoteMessage)) {
      return
    } else if (data.containsKey("type")) {
      val type = data["type"]
      try {
        if (type.equals("pay", true)) {
          val detailHolder = DetailHolder()
          // A missing "result" gives 0. A non-numeric value throws NumberFormatException, which is
          // caught below, so no event is posted.
          detailHolder.result = data["result"]?.toInt() ?: 0
          detailHolder.nonce = data["nonce"]
          detailHolder.user = data["user"]
          MainThreadBus.INSTANCE.post(detailHolder)
        } else if (type.equals("bill", true)) {
          val itemDetail = ItemDetail()
          itemDetail.result = data["result"]?.toInt() ?: 0
          itemDetail.reason = data["reason"]?.toInt() ?: 0
          itemDetail.nonce = data["nonce"]
          itemDetail.user = data["user"]
          // Only a result of 9 carries a coupon. If "usedCoupon" is missing, an empty string
          // is parsed, which throws, so the bill event is never posted.
          if (itemDetail.result == 9) {
            itemDetail.usedCoupon = Transaction.fromJson(JSONObject(data["usedCoupon"] ?: ""))
          }
          MainThreadBus.INSTANCE.post(itemDetail)
          // The raw data map is saved after the event is posted, so subscribers see the event
          // before the store is updated.
          PaymentBillStore.getInstance().saveResult(data)
          // In the foreground only the bus event is delivered. A notification is shown only for a
          // paid bill, which carries the coupon, while the app is in the background.
          if (itemDetail.usedCoupon != null && App.getInstance().isAppInBackground()) {
            val currentTimeInMillis = System.currentTimeMillis()
            val notificationChannel =
              createChannel(
                "Payment",
                "Payment",
                "notification for successful payment"
              )
            val activityIntent = Intent(this, SplashActivity::class.java)
            // An action built from the current time makes each intent distinct, so the
            // PendingIntent does not match an earlier one and reuse its stale extras.
            activityIntent.action = currentTimeInMillis.toString() + "_action"
            activityIntent.flags =
              Intent.FLAG_ACTIVITY_CLEAR_TOP

            showNotification(
              "Payment", notificationChannel, activityIntent, itemDetail.usedCoupon?.merchantName ?: "",
              getString(
                R.string.pay_bill_success_push_content,
                "${KeyboardUtils.getDollarSign()}${itemDetail.usedCoupon?.billAmount}"
              )
            )
          }
        } else if (type.equals("creditChange", true)) {
          handleCreditChange(data)
        }
      } catch (e: Exception) {
        // An exception stops the rest of its branch, so a later post, save or notification in that
        // branch does not happen.
        ErrorLogger.logException(e)
      }
    }
  }

  override fun onNewToken(token: String) {
    super.onNewToken(token)
    // Any new token schedules registration again.
    ServiceScheduler.scheduleInstanceIdRegistration(true)
  }

  private fun handleCreditChange(data: MutableMap<String, String>) {
    val accountManager = AccountManager.getInstance()
    // Guests get no notification, and neither wallet flag is changed.
    if (accountManager.isGuest()) return
    val reason: Int?
    val isPending: Boolean?
    val title: String
    val body: String
    try {
      // Only toInt can throw here. toBoolean returns false for any text other than "true",
      // ignoring case.
      reason = data["reason"]?.toInt()
      isPending = data["pending"]?.toBoolean()
      // A missing title or body becomes the literal text "null", because toString on a null value
      // gives "null".
      title = data["title"].toString()
      body = data["body"].toString()
    } catch (e: Exception) {
      ErrorLogger.logException(e)
      return
    }

    // Reason 9 opens the wallet tab and animates the balance. Reason 11 opens history when pending
    // and the wallet tab otherwise. Any other case, including a missing reason or a missing
    // pending value with reason 11, opens history. Example: reason "11" with pending "false" opens
    // the wallet tab.
    val activityIntent = when {
      reason != null && reason == 9 -> {
        WalletBalanceStore.getInstance().setShouldAnimateBalance(true)
        Intent(
          this,
          MerchantListActivity::class.java
        ).apply {
          putExtra("selectedTab", R.id.merchant_list_wallet)
        }
      }
      reason != null && reason == 11 && isPending != null -> {
        if (isPending) {
          Intent(this, TransactionHistoryActivity::class.java)
        } else {
          WalletBalanceStore.getInstance().setShouldAnimateBalance(true)
          Intent(
            this,
            MerchantListActivity::class.java
          ).apply {
            putExtra("selectedTab", R.id.merchant_list_wallet)
          }
        }
      }
      else -> {
        Intent(this, TransactionHistoryActivity::class.java)
      }
    }


    // These flags are set for every credit change that parses, before the notification is shown.
    WalletState.walletRequested = true
    AppSettings.getInstance().setNewTransferPush(true)
    activityIntent.action = System.currentTimeMillis().toString() + "_action"
    activityIntent.flags =
      Intent.FLAG_ACTIVITY_CLEAR_TOP

    val channelId = "lvnTransfer"
    showNotification(
      channelId,
      createChannel(
        channelId,
        "Transfer LVN",
        "notification for transfer lvn"
      ),
      activityIntent,
      title,
      body
    )
  }

  private fun showNotification(
    channelId: String,
    notificationChannel: NotificationChannel?,
    activityIntent: Intent,
    title: String,
    content: String
  ) {
    // The service lookup may return null, and in that case no notification is shown.
    val notificationManager = getSystemService(NOTIFICATION_SERVICE)
    if (notificationManager != null) {
      val notificationManagerInstance = notificationManager as NotificationManager
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationChannel != null) {
        notificationManagerInstance.createNotificationChannel(notificationChannel)
      }
      val builder = NotificationCompat.Builder(this, channelId)
        .setLargeIcon(BitmapFactoryInstrumentation.decodeResource(resources, R.mipmap.ic_launcher))
        .setSmallIcon(R.drawable.leanplum_default_push_icon)
        .setContentTitle(title)
        .setContentText(content)
        .setAutoCancel(true)
        .setDefaults(NotificationCompat.DEFAULT_SOUND)
        .setVibrate(longArrayOf(0, 1000, 1000, 1000))
        .setColor(ContextCompat.getColor(this, R.color.brand_pink))
        .setStyle(
          NotificationCompat.BigTextStyle()
          .bigText(
            content
          )
        )

      // On API 26 and above the channel's high importance governs. This priority matters on older
      // versions.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        builder.setPriority(NotificationCompat.PRIORITY_HIGH)
      }

      // The request code is 0 and the flags are 0, so intents are told apart only by the unique
      // action set by the callers.
      builder.setContentIntent(
          PendingIntent.getActivity(
            this, 0, activityIntent,
            0
          )
        )
      // The fixed id 1 means each new notification from this service replaces the one shown before
      // it.
      notificationManagerInstance.notify(1, builder.build())
    }
  }
}
