/*
 * Describes the registration screens and checks collected data against every element specification
 * they contain.
 */
package rhen.taxiandroid.register.result

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import rhen.taxiandroid.register.spec.FormElementSpecification

@JsonIgnoreProperties(ignoreUnknown = true)
 data class RegisterInterfaceDescription(
        val screens: List<RegisterScreen>
) {
        fun checkValid(registerData: RegisterData): List<RegisterError>{
                val errors = ArrayList<RegisterError>()
                val specifications = ArrayList<FormElementSpecification>()
                // Views from all screens are flattened in screen order, then view order, which
                // sets the order of the errors.
                screens.forEach {
                        specifications.addAll(it.views)
                }
                specifications.forEach {
                        // The first element with a matching id is used; an absent element is
                        // checked as null.
                        val data = registerData.elements.firstOrNull { element -> element.id == it.id}?.data
                        // Each failing spec adds one error with the same fixed message, so two
                        // invalid views give two errors.
                        if(!it.valid(data)){
                                errors.add(RegisterError(it.id, "Неверное значение"))
                        }
                }
                return errors
        }
}
