/*
 * Key function that returns null for every match, whatever its fields.
 */
package com.example.ui.screens

 object DefaultItemKey : (SportsMatch) -> Any? {

	override fun invoke(item: SportsMatch) = null
}
