/*
 * One screen of the registration form, holding the element specifications that checkValid
 * validates.
 */
package rhen.taxiandroid.register.result

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import rhen.taxiandroid.register.spec.FormElementSpecification

@JsonIgnoreProperties(ignoreUnknown = true)
 data class RegisterScreen(
        val views: List<FormElementSpecification>
)
