/*
 * Builds a user profile entity from the current row of a cursor. It reads each column by name and
 * copies the values into the inherited id, title, timer deadline and properties.
 */
package app.export;

import android.database.Cursor;

import app.model2.Entity;

public class UserProfile extends Entity
{

	public UserProfile(Cursor c)
	{
		// getColumnIndexOrThrow makes a missing column throw IllegalArgumentException instead of
		// reading index -1. The cursor must already be positioned on a row.
		Long columnIndex = c.getLong(c.getColumnIndexOrThrow("_id"));
		String tempColumn = c.getString(c.getColumnIndexOrThrow("login"));
		String ville = c.getString(c.getColumnIndexOrThrow("ville"));
		String pays = c.getString(c.getColumnIndexOrThrow("pays"));
		int classement = c.getInt(c.getColumnIndexOrThrow("classement"));
		int points = c.getInt(c.getColumnIndexOrThrow("points"));
		int pts_lecture = c.getInt(c.getColumnIndexOrThrow("pts_lecture"));
		int pts_ecriture = c.getInt(c.getColumnIndexOrThrow("pts_ecriture"));
		int pts_expr_orale = c.getInt(c.getColumnIndexOrThrow("pts_expr_orale"));
		int pts_expr_ecrite = c.getInt(c.getColumnIndexOrThrow("pts_expr_ecrite"));
		int pts_compr_orale = c.getInt(c.getColumnIndexOrThrow("pts_compr_orale"));
		int pts_compr_ecrite = c.getInt(c.getColumnIndexOrThrow("pts_compr_ecrite"));
		int pts_culture = c.getInt(c.getColumnIndexOrThrow("pts_culture"));
		int pts_contribution = c.getInt(c.getColumnIndexOrThrow("pts_contribution"));
		String dateInscription = c.getString(c.getColumnIndexOrThrow("date_inscription"));
		long session_end = c.getLong(c.getColumnIndexOrThrow("session_end"));
		setEntityId(columnIndex);
		setTitle(tempColumn);
		// session_end is passed as is to the timer as its deadline.
		timer.setDeadline(session_end);
		properties.setProperty("ville", ville);
		properties.setProperty("pays", pays);
		properties.setProperty("classement", classement);
		properties.setProperty("points", points);
		properties.setProperty("pts_lecture", pts_lecture);
		properties.setProperty("pts_ecriture", pts_ecriture);
		properties.setProperty("pts_expr_orale", pts_expr_orale);
		properties.setProperty("pts_expr_ecrite", pts_expr_ecrite);
		properties.setProperty("pts_compr_ecrite", pts_compr_ecrite);
		properties.setProperty("pts_compr_orale", pts_compr_orale);
		properties.setProperty("pts_culture", pts_culture);
		properties.setProperty("pts_contribution", pts_contribution);
		// Kept as a string; buildAccessHash reads this property and calls toString on it.
		properties.setProperty("date_inscription", dateInscription);
	}

	/**
	 * Returns the raw title, whereas the access hash uses getCapitalizedTitle lowercased.
	 */
	public String getUsername()
	{
		return title;
	}
}
