/*
 * Part of the stand-in for the app's backend (the real server can't be had): the web services,
 * each computing its answer from data.json and what the requests have stored (users, saved
 * addresses, orders, survey answers). Every answer carries "code", the result code the app's
 * tasks hand to the screens: 0 error, 1 ok, 2 empty or other, 4 no coverage.
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

public class Backend {

    final JSONObject data;
    final JSONArray users = new JSONArray();
    final JSONArray orders = new JSONArray();
    final JSONArray surveyAnswers = new JSONArray();
    private final PrivateKey privateKey;
    private int nextUserId = 5001;
    private int nextOrderId = 90001;
    private int nextAddressId = 7001;

    public Backend() {
        try {
            data = new JSONObject(read("data.json"));
            String pem = read("server-key.pem").replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(String name) throws Exception {
        try (InputStream in = Backend.class.getResourceAsStream(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    /** The users signed up so far, with their saved addresses and cards. */
    public JSONArray users() {
        return users;
    }

    /** The survey answers received so far. */
    public JSONArray surveyAnswers() {
        return surveyAnswers;
    }

    /** The orders placed so far, oldest first. */
    public JSONArray orders() {
        return orders;
    }

    /** The data the answers are computed from; tests may change it (the version, a restaurant's state). */
    public JSONObject data() {
        return data;
    }

    synchronized JSONObject call(String service, Map<String, String> p, String tokenUserId) throws JSONException {
        switch (service) {
            case "cargar_app": return initialData(p.get("gps"));
            case "get_ciudad": return city(p.get("ciudad_id"));
            case "get_version": return ok(new JSONObject().put("response", true).put("data", data.getJSONObject("version")));
            case "validar_cobertura": return coverage(p.get("establecimiento_id"), p.get("gps"));
            case "validar_cobertura_app_factory": return coverageAppFactory(p.get("gps"), p.get("ciudad_id"));
            case "validar_cobertura_deep_link": return coverageDeepLink(p.get("establecimiento_id"), p.get("gps"));
            case "OPERATION_GET_PROMOS_BY_GPS": return promos(p.get("gps"));
            case "get_establecimiento_info": return restaurantInfo(p.get("establecimiento_id"), p.get("gps"));
            case "get_establecimientos": return restaurantList(p.get("gps"), p.get("ciudad_id"));
            case "get_menu": return menu(p.get("establecimiento_id"));
            case "aplicar_cupon": return coupon(p.get("codigo"), p.get("establecimiento_id"), p.get("info_pedido"));
            case "pedido_atomico": return atomicOrder(p, tokenUserId);
            case "get_ultimos_pedidos": return lastOrders(p.get("usuario_id"));
            case "historial_pagos": return payments(p.get("usuario_id"));
            case "OPERATION_GET_SAVED_ADDRESS_LIST": return savedAddresses(p.get("usuario_id"), p.get("lat"), p.get("lng"), p.get("distancia"));
            case "eliminar_direccion": return deleteAddress(p.get("usuario_id"), p.get("direccion_id"));
            case "actualizar_usuario": return updateUser(p.get("usuario_id"), p.get("ciudad_id"));
            case "login": return login(p.get("email"), p.get("password"));
            case "get_encuesta": return ok(new JSONObject().put("data", data.getJSONObject("encuesta")));
            case "enviar_encuesta": return survey(p);
            default: return null;
        }
    }

    private static JSONObject ok(JSONObject o) throws JSONException {
        return o.put("code", 1);
    }

    private static JSONObject fail(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg).put("message", msg);
    }

    static double[] point(String gps) {
        if (gps == null) {
            return null;
        }
        String[] parts = gps.split(",");
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static boolean within(JSONObject area, double[] pt, String radiusKey) {
        JSONObject c = area.has("centro") ? area.optJSONObject("centro") : area;
        return pt != null && km(c.optDouble("lat"), c.optDouble("lng"), pt[0], pt[1]) <= area.optDouble(radiusKey);
    }

    static boolean covers(JSONObject restaurant, double[] pt) {
        return within(restaurant.optJSONObject("cobertura"), pt, "radio_km");
    }

    private JSONObject findBy(JSONArray array, String key, String value) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null && o.optString(key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    private JSONObject restaurant(String id) {
        return findBy(data.optJSONArray("establecimientos"), "id", id);
    }

    private JSONObject user(String id) {
        return findBy(users, "id", id);
    }

    /** The city config as the app keeps it: the city plus its payment forms. */
    private JSONObject cityConfig(JSONObject city) throws JSONException {
        JSONObject config = new JSONObject(city.toString());
        JSONObject forms = data.getJSONObject("formularios_pago").optJSONObject(city.optString("id"));
        if (forms != null) {
            for (java.util.Iterator<String> keys = forms.keys(); keys.hasNext(); ) {
                String key = keys.next();
                config.put(key, forms.get(key));
            }
        }
        return config;
    }

    private JSONObject initialData(String gps) throws JSONException {
        double[] pt = point(gps);
        JSONArray cities = data.getJSONArray("ciudades");
        JSONObject found = null;
        for (int i = 0; i < cities.length() && found == null; i++) {
            if (within(cities.getJSONObject(i), pt, "radio_km")) {
                found = cities.getJSONObject(i);
            }
        }
        JSONObject body = new JSONObject()
                .put("paises", data.getJSONArray("paises"))
                .put("ciudades", cities)
                .put("en_ciudad", found != null)
                .put("default", cityConfig(found != null ? found : cities.getJSONObject(0)));
        return ok(new JSONObject().put("data", body).put("timestamp", System.currentTimeMillis() / 1000));
    }

    private JSONObject city(String id) throws JSONException {
        JSONObject city = findBy(data.getJSONArray("ciudades"), "id", String.valueOf(id));
        if (city == null) {
            return fail(2, "Ciudad no encontrada");
        }
        return ok(new JSONObject().put("data", new JSONObject().put("ciudad", cityConfig(city))));
    }

    /** A restaurant as the lists and the menu show it, with its state now. */
    private JSONObject summary(JSONObject r, double[] pt) throws JSONException {
        JSONObject s = new JSONObject(r.toString());
        s.remove("cobertura");
        s.put("estado", r.optBoolean("abierto") ? 1 : 0);
        s.put("en_cobertura", covers(r, pt));
        s.put("tarifa_domicilio", r.optString("funcion_domicilio"));
        return s;
    }

    private JSONObject coverage(String restaurantId, String gps) throws JSONException {
        JSONObject r = restaurant(restaurantId);
        double[] pt = point(gps);
        if (r == null || pt == null) {
            return fail(0, "Establecimiento no encontrado");
        }
        JSONObject body = new JSONObject();
        String response = "SIN_COBERTURA";
        JSONObject covering = covers(r, pt) ? r : null;
        if (covering != null) {
            response = "OK";
        } else {
            JSONArray all = data.getJSONArray("establecimientos");
            for (int i = 0; i < all.length() && covering == null; i++) {
                JSONObject other = all.getJSONObject(i);
                if (other.optString("cadena").equals(r.optString("cadena")) && covers(other, pt)) {
                    covering = other;
                    response = other.optString("menu").equals(r.optString("menu")) ? "CAMBIA_ID_ESTABLECIMIENTO" : "CAMBIA_MENU";
                }
            }
        }
        if (covering == null) {
            return new JSONObject().put("code", 4).put("response", response).put("msg", "El establecimiento no llega a esta dirección");
        }
        body.put("Cobertura", new JSONObject().put("establecimiento_id", covering.optString("id"))
                .put("funcion_domicilio", covering.optString("funcion_domicilio")));
        body.put("Establecimiento", summary(covering, pt));
        return ok(new JSONObject().put("response", response).put("data", body));
    }

    private JSONObject coverageAppFactory(String gps, String cityId) throws JSONException {
        double[] pt = point(gps);
        JSONArray all = data.getJSONArray("establecimientos");
        for (int i = 0; i < all.length(); i++) {
            JSONObject r = all.getJSONObject(i);
            if (r.optString("ciudad_id").equals(String.valueOf(cityId)) && covers(r, pt)) {
                return ok(new JSONObject().put("data", new JSONObject().put("Cobertura",
                        new JSONObject().put("establecimiento_id", r.optString("id")))));
            }
        }
        return fail(4, "Sin cobertura en esta dirección");
    }

    private JSONObject coverageDeepLink(String restaurantId, String gps) throws JSONException {
        JSONObject r = restaurant(restaurantId);
        if (r == null) {
            return fail(0, "Establecimiento no encontrado");
        }
        double[] pt = point(gps);
        boolean covered = covers(r, pt);
        return ok(new JSONObject().put("response", covered ? "OK" : "SIN_COBERTURA").put("en_cobertura", covered)
                .put("msg", covered ? "" : "El establecimiento no llega a esta dirección")
                .put("data", new JSONObject().put("Establecimiento", summary(r, pt))));
    }

    private JSONObject promos(String gps) throws JSONException {
        double[] pt = point(gps);
        JSONArray result = new JSONArray();
        JSONArray promos = data.getJSONArray("promos");
        for (int i = 0; i < promos.length(); i++) {
            JSONObject promo = promos.getJSONObject(i);
            JSONObject r = restaurant(promo.optString("establecimiento_id"));
            if (r != null && covers(r, pt)) {
                result.put(new JSONObject(promo.toString()).put("establecimiento_nombre", r.optString("nombre"))
                        .put("abierto", r.optBoolean("abierto")));
            }
        }
        return new JSONObject().put("code", result.length() > 0 ? 1 : 2).put("data", result);
    }

    private JSONObject restaurantInfo(String id, String gps) throws JSONException {
        JSONObject r = restaurant(id);
        if (r == null) {
            return fail(0, "Establecimiento no encontrado");
        }
        return ok(new JSONObject().put("data", new JSONObject().put("Establecimiento", summary(r, point(gps)))));
    }

    private JSONObject restaurantList(String gps, String cityId) throws JSONException {
        double[] pt = point(gps);
        JSONArray normal = new JSONArray();
        JSONArray premium = new JSONArray();
        JSONArray express = new JSONArray();
        JSONArray all = data.getJSONArray("establecimientos");
        for (int i = 0; i < all.length(); i++) {
            JSONObject r = all.getJSONObject(i);
            if (!covers(r, pt)) {
                continue;
            }
            JSONObject s = summary(r, pt);
            (r.optBoolean("premium") ? premium : normal).put(s);
            // Express: the first product of the restaurant's first category, ordered straight from the list.
            JSONArray firstCategory = data.getJSONObject("menus").getJSONArray(r.optString("menu")).getJSONObject(0).optJSONArray("Productos");
            JSONObject first = firstCategory == null ? null : firstCategory.optJSONObject(0);
            if (first != null && r.optBoolean("abierto")) {
                express.put(new JSONObject(first.toString()).put("product_express", true)
                        .put("establecimiento_id", r.optString("id")).put("establecimiento_nombre", r.optString("nombre")));
            }
        }
        JSONObject supercategories = new JSONObject();
        if (express.length() > 0) {
            supercategories.put("express", new JSONObject().put("nombre", "Express").put("imagen", ""));
        }
        if (premium.length() > 0) {
            supercategories.put("premium", new JSONObject().put("nombre", "Premium").put("imagen", ""));
        }
        JSONObject body = new JSONObject().put("establecimientos", normal).put("premium", premium).put("express", express)
                .put("supercategorias", supercategories);
        return new JSONObject().put("code", normal.length() + premium.length() > 0 ? 1 : 2).put("data", body);
    }

    private JSONObject menu(String id) throws JSONException {
        JSONObject r = restaurant(id);
        if (r == null) {
            return fail(0, "Establecimiento no encontrado");
        }
        JSONArray promos = new JSONArray();
        JSONArray all = data.getJSONArray("promos");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString("establecimiento_id").equals(id)) {
                promos.put(all.getJSONObject(i));
            }
        }
        return ok(new JSONObject().put("data", new JSONObject()
                .put("Establecimiento", summary(r, null))
                .put("categorias", data.getJSONObject("menus").getJSONArray(r.optString("menu")))
                .put("promos", promos)));
    }

    /** Price of an item line as the app sends it: "total", else the product's price. */
    private static double itemTotal(JSONObject item) {
        return item.optDouble("total", item.optDouble("precio", 0));
    }

    private JSONObject coupon(String code, String restaurantId, String infoPedido) throws JSONException {
        JSONObject c = findBy(data.getJSONArray("cupones"), "codigo", code == null ? "" : code.trim().toUpperCase(Locale.ROOT));
        if (c == null) {
            return fail(0, "El cupón no es válido");
        }
        JSONArray restaurants = c.getJSONArray("establecimientos");
        boolean applies = restaurants.length() == 0;
        for (int i = 0; i < restaurants.length(); i++) {
            applies |= restaurants.getString(i).equals(restaurantId);
        }
        if (!applies) {
            return fail(0, "El cupón no aplica para este establecimiento");
        }
        JSONObject order = new JSONObject(infoPedido == null || infoPedido.isEmpty() ? "{}" : infoPedido);
        JSONObject est = order.optJSONObject("establecimiento");
        JSONArray items = est == null ? new JSONArray() : est.optJSONArray("items");
        double subtotal = 0;
        JSONArray products = new JSONArray();
        boolean percent = c.optString("tipo").equals("porcentaje");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            double total = itemTotal(item);
            subtotal += total;
            products.put(new JSONObject().put("nombre", item.optString("nombre", item.optString("name")))
                    .put("valor", percent ? round(total * (1 - c.optDouble("valor") / 100)) : total));
        }
        double discount = percent ? round(subtotal * c.optDouble("valor") / 100) : Math.min(subtotal, c.optDouble("valor"));
        double delivery = est == null ? 0 : est.optDouble("domicilio", 0);
        return ok(new JSONObject().put("data", new JSONObject()
                .put("codigo", c.optString("codigo"))
                .put("discount", discount)
                .put("old_value", round(subtotal + delivery))
                .put("new_value", round(subtotal + delivery - discount))
                .put("productos", products)));
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    String decryptPassword(String value) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(value)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // The app sends the password as it is when it could not encrypt it.
            return value;
        }
    }

    private JSONObject publicUser(JSONObject u) throws JSONException {
        JSONObject copy = new JSONObject(u.toString());
        copy.remove("password");
        copy.remove("direcciones");
        copy.remove("tarjetas");
        return copy;
    }

    private JSONObject atomicOrder(Map<String, String> p, String tokenUserId) throws JSONException {
        JSONObject address = new JSONObject(p.getOrDefault("direccion", "{}"));
        JSONObject newUser = new JSONObject(p.getOrDefault("usuario", "{}"));
        JSONObject delivery = new JSONObject(p.getOrDefault("pedido", "{}"));
        JSONObject info = delivery.optJSONObject("info_pedido");
        JSONObject est = info == null ? null : info.optJSONObject("establecimiento");
        JSONObject r = est == null ? null : restaurant(est.optString("id"));
        if (r == null) {
            return fail(0, "El pedido no indica un establecimiento válido");
        }
        if (!r.optBoolean("abierto")) {
            return fail(0, "El establecimiento está cerrado");
        }
        boolean takeout = "true".equals(p.get("para_llevar"));
        if (!takeout && !covers(r, point(address.optString("gps")))) {
            return fail(0, "El establecimiento no llega a esta dirección");
        }
        JSONArray items = est.optJSONArray("items");
        if (items == null || items.length() == 0) {
            return fail(0, "El pedido no tiene productos");
        }
        double subtotal = 0;
        for (int i = 0; i < items.length(); i++) {
            subtotal += itemTotal(items.getJSONObject(i));
        }
        if (subtotal < r.optDouble("pedido_minimo", 0)) {
            return fail(0, "El pedido no llega al mínimo de " + r.optString("pedido_minimo"));
        }
        JSONObject u = tokenUserId == null ? null : user(tokenUserId);
        if (u == null) {
            JSONObject user = delivery.optJSONObject("info_usuario");
            JSONObject recipient = user == null || user.optJSONObject("Recibe") == null ? new JSONObject() : user.getJSONObject("Recibe");
            String email = newUser.optString("email").trim().toLowerCase(Locale.ROOT);
            if (email.isEmpty() || findBy(users, "email", email) != null) {
                return fail(0, email.isEmpty() ? "Falta el correo" : "El correo ya está registrado");
            }
            u = new JSONObject().put("id", String.valueOf(nextUserId++)).put("nombre", newUser.optString("nombre"))
                    .put("email", email).put("password", decryptPassword(newUser.optString("password")))
                    .put("documento", recipient.optString("cedula")).put("celular", recipient.optString("celular"))
                    .put("ciudad_id", newUser.optString("ciudad_id", p.get("ciudad_id")))
                    .put("authorization_token", UUID.randomUUID().toString().replace("-", ""))
                    .put("direcciones", new JSONArray()).put("tarjetas", new JSONArray());
            users.put(u);
        }
        if (!takeout && !address.optString("gps").isEmpty() && findBy(u.getJSONArray("direcciones"), "direccion", address.optString("direccion")) == null) {
            u.getJSONArray("direcciones").put(new JSONObject(address.toString()).put("id", String.valueOf(nextAddressId++)));
        }
        double deliveryFee = takeout ? 0 : est.optDouble("domicilio", 0);
        double discount = 0;
        JSONObject coupon = delivery.optJSONObject("cupon");
        if (coupon != null && !coupon.optString("codigo").isEmpty()) {
            JSONObject applied = coupon(coupon.optString("codigo"), r.optString("id"), info.toString());
            if (applied.optInt("code") == 1) {
                discount = applied.getJSONObject("data").optDouble("discount");
            }
        }
        JSONObject payment = delivery.optJSONObject("info_pago");
        boolean online = payment != null && payment.has("pago_online");
        String id = String.valueOf(nextOrderId++);
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date());
        double total = round(subtotal + deliveryFee - discount);
        JSONObject order = new JSONObject().put("pedido_id", id).put("numero_orden", "LD-" + id)
                .put("usuario_id", u.getString("id")).put("establecimiento_id", r.optString("id"))
                .put("establecimiento_nombre", r.optString("nombre")).put("establecimiento_telefonos", r.optString("establecimiento_telefonos"))
                .put("logo", r.optString("logo_path")).put("hora", now).put("total", total).put("subtotal", round(subtotal))
                .put("domicilio", deliveryFee).put("descuento", discount).put("estado_id", "1").put("estado", "RECIBIDO").put("msg", "")
                .put("items", items).put("direccion", address).put("info_pago", payment == null ? new JSONObject() : payment)
                .put("telefono_inbound", "01 555 0000").put("correo_inbound", "pedidos@food-orders.example").put("contactar_chat", true);
        JSONObject placed = new JSONObject().put("pedido_id", id).put("total", total).put("soporte", data.getJSONObject("soporte"));
        if (online) {
            JSONObject card = payment.getJSONObject("pago_online");
            JSONObject saved = findBy(u.getJSONArray("tarjetas"), "id", card.optString("tarjeta_id"));
            if (saved == null) {
                String number = card.optString("numero_tarjeta").replaceAll("\\D", "");
                if (number.length() < 12) {
                    return fail(0, "La tarjeta no es válida");
                }
                saved = new JSONObject().put("id", String.valueOf(u.getJSONArray("tarjetas").length() + 1))
                        .put("marca", brand(number)).put("alias", "****" + number.substring(number.length() - 4));
                u.getJSONArray("tarjetas").put(saved);
            }
            JSONObject voucher = new JSONObject().put("uuid", UUID.randomUUID().toString())
                    .put("marca", saved.getString("marca")).put("alias", saved.getString("alias"))
                    .put("estado", "PAGADO").put("creado", now).put("total", total)
                    .put("comprobante_pago", "<html><body><h3>Comprobante " + order.getString("numero_orden") + "</h3><p>"
                            + r.optString("nombre") + "</p><p>Total: " + total + "</p></body></html>");
            order.put("info_pago_online", voucher).put("uuid", voucher.getString("uuid"))
                    .put("comprobante_pago", voucher.getString("comprobante_pago"))
                    .put("marca", voucher.getString("marca")).put("alias", voucher.getString("alias"));
            placed.put("info_pago_online", voucher);
        }
        orders.put(order);
        return ok(new JSONObject().put("pedido_id", id).put("hacer_pedido", placed)
                .put("crear_usuario", new JSONObject().put("User", publicUser(u))
                        .put("authorization_token", u.getString("authorization_token"))));
    }

    static String brand(String number) {
        if (number.startsWith("4")) return "VISA";
        if (number.matches("5[1-5].*")) return "MASTERCARD";
        if (number.matches("3[47].*")) return "AMEX";
        if (number.matches("3(0[0-5]|[68]).*")) return "DINERS";
        return "OTRA";
    }

    private List<JSONObject> ordersOf(String userId) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = orders.length() - 1; i >= 0; i--) {
            if (orders.optJSONObject(i).optString("usuario_id").equals(userId)) {
                list.add(orders.optJSONObject(i));
            }
        }
        return list;
    }

    private JSONObject lastOrders(String userId) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject o : ordersOf(userId)) {
            JSONObject copy = new JSONObject(o.toString());
            copy.remove("items");
            result.put(copy);
        }
        return new JSONObject().put("code", result.length() > 0 ? 1 : 2).put("data", result);
    }

    private JSONObject payments(String userId) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject o : ordersOf(userId)) {
            if (o.has("info_pago_online")) {
                result.put(o.getJSONObject("info_pago_online"));
            }
        }
        return new JSONObject().put("code", result.length() > 0 ? 1 : 2).put("data", result);
    }

    private JSONObject savedAddresses(String userId, String lat, String lng, String distance) throws JSONException {
        JSONObject u = user(userId);
        if (u == null) {
            return fail(0, "Usuario no encontrado");
        }
        JSONArray all = u.getJSONArray("direcciones");
        boolean nearby = distance != null && !distance.isEmpty();
        double[] pt = point(lat + "," + lng);
        JSONArray result = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            double[] at = point(a.optString("gps"));
            if (!nearby || (pt != null && at != null && km(pt[0], pt[1], at[0], at[1]) <= Double.parseDouble(distance))) {
                result.put(a);
            }
        }
        int code = result.length() == 0 ? 2 : (nearby || pt != null ? 1 : 2);
        return new JSONObject().put("code", code).put("data", result);
    }

    private JSONObject deleteAddress(String userId, String addressId) throws JSONException {
        JSONObject u = user(userId);
        JSONArray all = u == null ? new JSONArray() : u.getJSONArray("direcciones");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString("id").equals(addressId)) {
                all.remove(i);
                return ok(new JSONObject().put("response", true));
            }
        }
        return fail(0, "Dirección no encontrada");
    }

    private JSONObject updateUser(String userId, String cityId) throws JSONException {
        JSONObject u = user(userId);
        if (u == null) {
            return fail(0, "Usuario no encontrado");
        }
        u.put("ciudad_id", cityId);
        return ok(new JSONObject().put("response", true));
    }

    private JSONObject login(String email, String password) throws JSONException {
        JSONObject u = findBy(users, "email", email == null ? "" : email.trim().toLowerCase(Locale.ROOT));
        if (u == null || !u.optString("password").equals(decryptPassword(password))) {
            return fail(0, "Correo o contraseña incorrectos");
        }
        return ok(new JSONObject().put("data", new JSONObject().put("User", publicUser(u))
                .put("authorization_token", u.getString("authorization_token")).put("tarjetas", u.getJSONArray("tarjetas"))));
    }

    /** The user whose id and sign-in token these are, or null. */
    JSONObject signedInUser(String userId, String email, String authorizationToken) {
        JSONObject u = user(userId);
        return u != null && u.optString("email").equalsIgnoreCase(email == null ? "" : email)
                && u.optString("authorization_token").equals(authorizationToken) ? u : null;
    }

    boolean isVerifierOf(String userId, String verifier) {
        JSONObject u = user(userId);
        return u != null && u.optString("authorization_token").equals(verifier);
    }

    private JSONObject survey(Map<String, String> p) throws JSONException {
        JSONObject answer = findBy(data.getJSONObject("encuesta").getJSONArray("opciones"), "id", String.valueOf(p.get("respuesta_id")));
        if (answer == null) {
            return fail(0, "Respuesta no válida");
        }
        surveyAnswers.put(new JSONObject().put("usuario_id", p.get("usuario_id")).put("pedido_id", p.get("pedido_id"))
                .put("respuesta_id", answer.getString("id")));
        return ok(new JSONObject().put("response", true));
    }

    /** Reverse geocoding: the nearest known place within 2 km of the point. */
    synchronized JSONObject geocode(String latlng) throws JSONException {
        // Gives at most one result, the nearest listed place within 2 km, carrying only
        // formatted_address and geometry.location, and answers ZERO_RESULTS for any point farther
        // away. The public reverse-geocoding service whose response shape this copies returns a
        // list of matches, each also holding address components, a place id and types.
        double[] pt = point(latlng);
        JSONArray places = data.getJSONArray("lugares");
        JSONObject best = null;
        double bestKm = 2;
        for (int i = 0; pt != null && i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            double d = km(pt[0], pt[1], place.getDouble("lat"), place.getDouble("lng"));
            if (d <= bestKm) {
                best = place;
                bestKm = d;
            }
        }
        JSONArray results = new JSONArray();
        if (best != null) {
            results.put(new JSONObject().put("formatted_address", best.getString("formatted_address"))
                    .put("geometry", new JSONObject().put("location",
                            new JSONObject().put("lat", best.getDouble("lat")).put("lng", best.getDouble("lng")))));
        }
        return new JSONObject().put("status", best == null ? "ZERO_RESULTS" : "OK").put("results", results);
    }
}
