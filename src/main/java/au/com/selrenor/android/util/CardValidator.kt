/*
 * Validates payment card input: a card number by Luhn checksum and a brand-specific length, a CVC
 * by brand-specific length, and an expiry month and year against a supplied Calendar. The brand
 * comes from detectBrand, which asks Stripe's CardBrand values in a fixed order and takes the
 * first that accepts the number. Before the checksum and length checks, whitespace and dashes are
 * removed from the card number. The CVC check uses the number exactly as given. Two-digit years
 * are expanded into the current century before any comparison.
 */
package au.com.selrenor.android.util

import com.stripe.android.model.CardBrand
import java.util.Calendar
import java.util.Locale

object CardValidator {
  /**
   * Order decides ties. A number accepted by several brands gets the first of Amex, Visa,
   * MasterCard and UnionPay. Blank input or no match gives Unknown. When strip is false, the
   * number is checked exactly as passed.
   */
  private fun detectBrand(cardNumber: String?, strip: Boolean): CardBrand {
    if (isBlank(cardNumber)) {
      return CardBrand.Unknown
    }

    val number = if (strip) stripSpacesAndDashes(cardNumber) else cardNumber
    if (CardBrand.AmericanExpress.isValidCardNumberLength(number)) {
      return CardBrand.AmericanExpress
    }
    if (CardBrand.Visa.isValidCardNumberLength(number)) {
      return CardBrand.Visa
    }
    if (CardBrand.MasterCard.isValidCardNumberLength(number)) {
      return CardBrand.MasterCard
    }

    return if (CardBrand.UnionPay.isValidCardNumberLength(number)) CardBrand.UnionPay else CardBrand.Unknown
  }

  private fun isExpired(year: Int, month: Int, now: Calendar): Boolean {
    // Calendar.MONTH counts from zero, hence the +1. A card expiring in the current month of the
    // current year is still valid; only earlier months count as expired.
    return isYearInPast(year, now) || expandYear(year, now) == now.get(Calendar.YEAR) && month < now.get(Calendar.MONTH) + 1
  }

  private fun isYearInPast(year: Int, now: Calendar): Boolean {
    return expandYear(year, now) < now.get(Calendar.YEAR)
  }

  private fun isBlank(cardNumber: String?): Boolean {
    return cardNumber == null || cardNumber.trim().isEmpty()
  }

  /**
   * Steps by code point, so a surrogate pair is checked as one character. Character.isDigit
   * accepts any Unicode decimal digit, not just 0-9. Empty input returns true.
   */
  private fun isAllDigits(s: CharSequence): Boolean {
    var i = 0
    while (i < s.length) {
      val c = Character.codePointAt(s, i)
      if (!Character.isDigit(c)) {
        return false
      }

      i += Character.charCount(c)
    }

    return true
  }

  private fun isValidNumber(cardNumber: String?): Boolean {
    // The length check counts characters as given, so the number must already be stripped, as
    // isValidCardNumber does.
    return cardNumber != null && isValidLength(cardNumber, detectBrand(cardNumber, true))
  }

  private fun isValidLength(cardNumber: String?, cardBrand: CardBrand): Boolean {
    if (cardNumber == null || CardBrand.Unknown == cardBrand) {
      return false
    }

    val cardNumberLength = cardNumber.length
    // Amex needs exactly 15 characters; every other detected brand needs 16.
    if (cardBrand == CardBrand.AmericanExpress) {
      return cardNumberLength == 15
    }

    return cardNumberLength == 16
  }

  private fun passesLuhn(cardNumber: String?): Boolean {
    if (cardNumber == null) {
      return false
    }

    var sum = 0
    // double every second digit, starting with the second one from the right
    var shouldDouble = true
    var i = cardNumber.length - 1
    while (i >= 0) {
      val c = cardNumber[i]
      // Any non-digit fails the checksum, including a space left in the number.
      if (!Character.isDigit(c)) {
        return false
      }

      var digit = Character.getNumericValue(c)
      // The flag starts true and is flipped before use, so the rightmost digit is not doubled, the
      // next one is, and so on. For example, 79927398713 sums to 70 and passes.
      shouldDouble = !shouldDouble
      if (shouldDouble) {
        digit *= 2
      }

      // Subtracting 9 equals adding the two digits of a doubled value: 8 doubled is 16, which
      // becomes 7.
      if (digit > 9) {
        digit -= 9
      }

      sum += digit
      i--
    }

    return sum % 10 == 0
  }

  private fun isDigitsOnly(s: String?): Boolean {
    return s != null && isAllDigits(s)
  }

  private fun expandYear(year: Int, now: Calendar): Int {
    // Years outside 0..99 are treated as already full and returned unchanged.
    if (year < 0 || 99 < year) {
      return year
    }
    val currentYear = now.get(Calendar.YEAR).toString()
    // Keeps the current year minus its last two digits and appends the year padded to two digits,
    // so 7 becomes 07 after the current century's digits.
    return String.format(Locale.US, "%s%02d", currentYear.substring(0, currentYear.length - 2), year).toInt()
  }

  private fun stripSpacesAndDashes(cardNumber: String?): String? {
    return if (isBlank(cardNumber)) {
      // Blank input gives null, which passesLuhn then rejects.
      null
    } else cardNumber?.replace("\\s|-".toRegex(), "")
  }

  private fun isNotExpiredYear(now: Calendar, year: Int): Boolean {
    return !isYearInPast(year, now)
  }

  fun isValidCardNumber(cardNumberParam: String?): Boolean {
    val cardNumber = stripSpacesAndDashes(cardNumberParam)
    return passesLuhn(cardNumber) && isValidNumber(cardNumber)
  }

  /**
   * Validates the cvc.
   *
   * @param cvcParam     3 or 4 digits on back of card
   * @param cardNumberParam card number, used to detect the brand
   * @return true if valid cvc for given card brand
   */
  fun isValidCvc(cvcParam: String, cardNumberParam: String): Boolean {
    if (isBlank(cvcParam)) {
      return false
    }

    val cvc = cvcParam.trim()
    val brand = detectBrand(cardNumberParam, false)
    // The CVC is trimmed first. Amex needs 4 digits; any other brand, including Unknown, needs 3.
    val validLength = if (CardBrand.AmericanExpress == brand) cvc.length == 4 else cvc.length == 3
    return isDigitsOnly(cvc) && validLength
  }

  fun isValidExpiry(now: Calendar, inYear: Int, inMonth: Int): Boolean {
    // The month must be 1..12, the year must not be before the current year, and the year-month
    // must not be before the current month.
    return isValidMonth(inMonth) && isNotExpiredYear(now, inYear) && !isExpired(inYear, inMonth, now)
  }

  private fun isValidMonth(month: Int): Boolean {
    return 1 <= month && 12 >= month
  }
}
