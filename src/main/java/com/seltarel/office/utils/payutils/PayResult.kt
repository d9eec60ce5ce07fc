package com.seltarel.office.utils.payutils

/** The answer of PayTask.payV2: resultStatus "9000" means paid. */
class PayResult(rawResult: Map<String, String>?) {
    val resultStatus: String? = rawResult?.get("resultStatus")
}
