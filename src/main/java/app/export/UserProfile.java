package app.export;

import android.database.Cursor;

import app.model2.Entity;

public class UserProfile extends Entity
{

	public UserProfile(Cursor c)
	{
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
		timer.setSessionEnd(session_end);
		properties.put("ville", ville);
		properties.put("pays", pays);
		properties.put("classement", classement);
		properties.put("points", points);
		properties.put("pts_lecture", pts_lecture);
		properties.put("pts_ecriture", pts_ecriture);
		properties.put("pts_expr_orale", pts_expr_orale);
		properties.put("pts_expr_ecrite", pts_expr_ecrite);
		properties.put("pts_compr_ecrite", pts_compr_ecrite);
		properties.put("pts_compr_orale", pts_compr_orale);
		properties.put("pts_culture", pts_culture);
		properties.put("pts_contribution", pts_contribution);
		properties.put("date_inscription", dateInscription);
	}
}
