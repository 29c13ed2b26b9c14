/*
 * Computes a delivery price from an order price and a rule string. The rule is split on "|"; the
 * first segment is skipped, and each other segment is either "L:cap" or "condition:formula".
 * calcularPrecioDomicilio tests each condition with validarExpresion, keeps the formula of the
 * last condition that holds, and evaluates it with calcularDomicilio, which applies the cap held
 * in the static field limite. In both conditions and formulas the letter P stands for the order
 * price, and match lists the operators in the order they appear.
 */
package com.mivirel.android.limadelivery.util;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DomicileCalculator {

    /**
     * The cap of the rule being computed, reset on each call. A value of zero or less means no
     * cap.
     */
    static double limite = 0;

    /**
     * Example: rule "r|P<20:5|P>=20:P*0.1|L:8". Price 15 matches only P<20, giving the fixed price
     * 5, which is under the cap of 8. Price 100 matches only P>=20; P*0.1 gives 10, which is
     * capped to 8. A later matching condition overwrites an earlier one, and an "L" segment may
     * sit anywhere, since the cap is read only after the loop.
     */
    public static double calcularPrecioDomicilio(double precioPedido, String reglaDomicilio) {
        String reglaCalcular = "";
        // Reset first so that a cap from an earlier rule never carries over to this one.
        limite = 0;

        String[] arrayCondiciones = reglaDomicilio.split("\\|");
        ArrayList<String> condiciones = new ArrayList<>();
        for (String condicion : arrayCondiciones) {
            // Drops every segment equal to the first one, so the first segment is never evaluated,
            // nor is any exact repeat of it.
            if (!condicion.equals(arrayCondiciones[0])) {
                condiciones.add(condicion);
            }
        }

        for (String s : condiciones) {
            // Whitespace is removed before splitting, so "P < 20 : 5" reads the same as "P<20:5".
            String[] partesRegla = s.replaceAll("\\s", "").split(":");
            if (partesRegla[0].equalsIgnoreCase("L")) {
                limite = Double.parseDouble(partesRegla[1]);
            } else {
                if (validarExpresion(precioPedido, partesRegla[0]) == true) {
                    reglaCalcular = partesRegla[1];
                }
            }
        }

        // If no condition matches, there is no formula and no delivery price.
        return reglaCalcular.isEmpty() ? 0 : calcularDomicilio(precioPedido, reglaCalcular);
    }

    private static boolean validarExpresion(double valorDomicilio, String expresion) {
        boolean valido = false;

        // A bare "P" condition holds for any price.
        if (expresion.equalsIgnoreCase("P")) {
            valido = true;
        } else {
            ArrayList<String[]> validar = new ArrayList<String[]>();
            // Two-character operators come before "=", ">" and "<" in the alternation, so "<=" and
            // ">=" are matched and split whole. A lowercase "o" joins conditions with OR and a
            // lowercase "y" joins them with AND.
            String[] match_if = match(expresion, "\\+|\\*|\\-|\\/|\\<=|\\>=|\\=|\\>|\\<|o|y");
            String[] data_if = expresion.split("\\+|\\*|\\-|\\/|\\<=|\\>=|\\=|\\>|\\<|o|y");
            if (match_if.length > 0) {

                for (int i = 0; i < match_if.length; i++) {
                    String match = match_if[i];
                    String if_or = "0";
                    // Operands sit two apart per comparison: for "P>10yP<20" the matches are ">",
                    // "y", "<" and the operands are P, 10, P, 20, giving [P,>,10,0] and
                    // [P,<,20,2].
                    int pos = i * 2;
                    // On a connector, the comparison used is the operator after it, and if_or
                    // records the join: "1" for OR, "2" for AND, "0" for none.
                    if (match.equalsIgnoreCase("o") || match.equalsIgnoreCase("y")) {
                        if (match.equals("o")) {
                            if_or = "1";
                        } else {
                            if_or = "2";
                        }
                        match = match_if[i + 1];
                    }
                    if (pos <= data_if.length && pos + 1 <= data_if.length) {
                        validar.add(new String[]{data_if[pos], match, data_if[pos + 1], if_or});// 0 ninguno, 1 o, 2 y
                    }
                }
            } else {
                validar.add(new String[]{data_if[0]});
            }
            boolean validacion_ = false;
            boolean conector = false;
            for (String[] validacion : validar) {
                // P becomes the price as text, such as "15.0" for 15, so that parseDouble can read
                // it.
                validacion[0] = validacion[0].replaceAll("P", String.valueOf(valorDomicilio));

                // Saves the result so far before this comparison overwrites it, so the two can be
                // joined below.
                if (validacion[3].equalsIgnoreCase("1") || validacion[3].equalsIgnoreCase("2")) {
                    conector = true;
                    validacion_ = valido;
                }
                if (validacion[1].equals("=")) {
                    if (Double.parseDouble(validacion[0]) == Double.parseDouble(validacion[2])) {
                        valido = true;
                    } else {
                        valido = false;
                    }
                }
                if (validacion[1].equals(">")) {
                    if (Double.parseDouble(validacion[0]) > Double.parseDouble(validacion[2])) {
                        valido = true;
                    } else {
                        valido = false;
                    }
                }
                if (validacion[1].equals("<")) {
                    if (Double.parseDouble(validacion[0]) < Double.parseDouble(validacion[2])) {
                        valido = true;
                    } else {
                        valido = false;
                    }
                }
                if (validacion[1].equals(">=")) {
                    if (Double.parseDouble(validacion[0]) >= Double.parseDouble(validacion[2])) {
                        valido = true;
                    } else {
                        valido = false;
                    }
                }
                if (validacion[1].equals("<=")) {
                    if (Double.parseDouble(validacion[0]) <= Double.parseDouble(validacion[2])) {
                        valido = true;
                    } else {
                        valido = false;
                    }
                }
                if (validacion[1].equals("+")) {
                    if (Double.parseDouble(validacion[0]) > Double.parseDouble(validacion[2])) {
                        valido = true;
                    } else {
                        valido = false;
                    }
                }
                if (validacion[1].equals("-")) {
                    if (Double.parseDouble(validacion[0]) > Double.parseDouble(validacion[2])) {
                        valido = true;
                    } else {
                        valido = false;
                    }
                }
                if (validacion[1].equals("*")) {
                    if (Double.parseDouble(validacion[0]) > Double.parseDouble(validacion[2])) {
                        valido = true;
                    } else {
                        valido = false;
                    }
                }
                if (validacion[1].equals("/")) {
                    if (Double.parseDouble(validacion[0]) > Double.parseDouble(validacion[2])) {
                        valido = true;
                    } else {
                        valido = false;
                    }
                }

                // Joins left to right with no precedence: for price 25, "P>10yP<20" gives true,
                // then false, and AND yields false; for price 15 both are true.
                if (conector) {
                    if (validacion[3].equals("2")) {
                        if (valido == true && validacion_ == true) {
                            valido = true;
                        } else {
                            valido = false;
                        }
                    }
                    if (validacion[3].equals("1")) {
                        if (valido == true || validacion_ == true) {
                            valido = true;
                        } else {
                            valido = false;
                        }
                    }
                }
            }
        }

        return valido;
    }

    /**
     * A formula with no operator is a fixed price. With one operator, the left operand (with P
     * replaced) is combined with the right one. The result is then capped by limite when limite is
     * above zero.
     */
    private static double calcularDomicilio(double valorDomicilio, String expresion) {
        double precioDomicilio = 0;

        ArrayList<String[]> resultado = new ArrayList<String[]>();
        String[] match_do = match(expresion, "\\+|\\*|\\-|\\/|\\<=|\\>=|\\=|\\>|\\<|o|y");
        String[] data_do = expresion.split("\\+|\\*|\\-|\\/|\\<=|\\>=|\\=|\\>|\\<|o|y");

        if (match_do.length > 0) {
            for (int i = 0; i < match_do.length; i++) {
                String match = match_do[i];
                String if_or = "0";
                int pos = i * 2;
                if (pos <= data_do.length) {
                    if (pos + 1 <= data_do.length) {
                        resultado.add(new String[]{data_do[pos], match, data_do[pos + 1]});
                    } else {
                        resultado.add(new String[]{match_do[pos], match, if_or});
                    }
                }
            }
        } else {
            resultado.add(new String[]{data_do[0]});
        }
        if (resultado.size() > 0) {
            if (resultado.get(0).length == 1) {
                precioDomicilio = Double.parseDouble(resultado.get(0)[0]);
            } else {
                for (String[] validacion : resultado) {
                    validacion[0] = validacion[0].replaceAll("P", String.valueOf(valorDomicilio));
                    if (validacion[1].equals("+")) {
                        precioDomicilio = (Double.parseDouble(validacion[0]) + Double.parseDouble(validacion[2]));
                    }
                    if (validacion[1].equals("-")) {
                        precioDomicilio = (Double.parseDouble(validacion[0]) - Double.parseDouble(validacion[2]));
                    }
                    if (validacion[1].equals("*")) {
                        // Only multiplication rounds, to the nearest whole number, with the factor
                        // read as a float: 100 * 0.1f is just over 10 and rounds to 10.0.
                        precioDomicilio = Math.round(Double.parseDouble(validacion[0]) * Float.parseFloat(validacion[2]));
                    }
                    if (validacion[1].equals("/")) {
                        precioDomicilio = (Double.parseDouble(validacion[0]) / Double.parseDouble(validacion[2]));
                    }
                }
            }
        }

        // Example: with a cap of 8, a computed 10 becomes 8; a cap of 0 or less leaves the price
        // as it is.
        if (limite > 0) {
            if (precioDomicilio > limite) {
                precioDomicilio = limite;
            }
        }
        return precioDomicilio;
    }

    /**
     * Returns each match of reg in data, in order of appearance, as an array; the array is empty
     * when nothing matches.
     */
    public static String[] match(String data, String reg) {
        ArrayList<String> result = new ArrayList<String>();
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(data);
        while (matcher.find()) {
            result.add(matcher.group(0));
        }
        return result.toArray(new String[result.size()]);
    }
}
