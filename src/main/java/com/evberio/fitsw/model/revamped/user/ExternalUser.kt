/*
 * A chat participant: id, display name and optional picture.
 */
package com.evberio.fitsw.model.revamped.user

data class ExternalUser(val user_id_number: String, val user_name: String, val profile_pic: String?)
