/*
 * Reads one language's text out of a VariableText's per-language entries when unmarshalling, and
 * stores the current text back into those entries when marshalling. Both directions match entries
 * to the locale's language code, ignoring case, and change the given object in place.
 */
package net.pelmevia.wps.xmleqmtapi.xmlclasses.initialvariable;

import java.util.Locale;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Adaptador Para A Classe VariableText.
 */
public final class VariableTextAdapter extends XmlAdapter<VariableText, VariableText> {

	/**
	 * Only the language part is compared, so pt_BR and pt_PT select the same entry.
	 */
	private final Locale locale;
	/**
	 * Objeto Padrão, Usa O Locale Padrão.
	 */
	public VariableTextAdapter() {
		locale = Locale.getDefault();
	}

	/**
	 * Objeto Para Configurar Adaptador.
	 *
	 * @param locale the locale whose language selects the text
	 */
	public VariableTextAdapter(final Locale locale) {
		this.locale = locale;
	}

	/**
	 * An adapter for the default locale, to hand to Unmarshaller.setAdapter.
	 *
	 * @return a new adapter using the default locale
	 */
	public static VariableTextAdapter getDefault() {
		return new VariableTextAdapter();
	}

	/**
	 *
	 * Unmarshal.
	 *
	 * @param vText a variable text
	 * @return VariableText with the text of the locale's language, or an empty text
	 * @throws Exception a dimension of Exception
	 */
	@Override
	public VariableText unmarshal(final VariableText vText) throws Exception { // NOSONAR
		for (final VariableLanguage lan : vText.getVariableLanguage()) {
			// The first matching entry wins. With no match the existing text stays, and a null
			// text then becomes empty.
			if (lan.getLanguage().equalsIgnoreCase(this.locale.getLanguage())) {
				vText.setText(lan.getText());
				break;
			}
		}
		if (vText.getText() == null) {
			vText.setText("");
		}
		return vText;
	}

	/**
	 *
	 * Marshal.
	 *
	 * @param vText a variable text
	 * @return VariableText with its text stored under the locale's language
	 * @throws Exception a dimension of Exception
	 */
	@Override
	public VariableText marshal(final VariableText vText) throws Exception { // NOSONAR
		VariableLanguage vLanguage = null;

		if (!vText.getVariableLanguage().isEmpty()) {
			for (final VariableLanguage lan : vText.getVariableLanguage()) {
				if (lan.getLanguage().equalsIgnoreCase(this.locale.getLanguage())) {
					lan.setText(vText.getText());
					return vText;
				}
			}
		}
		// Reached only when no entry matches, so repeated marshalling with one locale updates one
		// entry instead of adding copies.
		vLanguage = new VariableLanguage();
		vLanguage.setLanguage(this.locale.getLanguage());
		vLanguage.setText(vText.getText());
		vText.getVariableLanguage().add(vLanguage);
		return vText;
	}
}
