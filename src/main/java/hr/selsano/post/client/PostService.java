/*
 * Declares the point-of-sale backend's REST API as a Retrofit 1 interface, so each method
 * describes one HTTP request by its verb, its path template, and the annotations on its
 * parameters. The groups cover device configuration, login, printers, products, orders and their
 * payments, receipts, tips, guest and table lookups, and price lists. Every call returns an RxJava
 * Observable, which performs its request on each subscription and then emits the decoded response
 * or an error. Most methods take the Authorization header value as their first argument, so
 * callers need that value before they can use them. The interface itself holds only constants and
 * shares no state between calls.
 */
package hr.selsano.post.client;

import hr.taltalix.pos.domain.commons.AccommodationFacility;
import hr.taltalix.pos.domain.commons.AccommodationFacilityUnit;
import hr.taltalix.pos.domain.commons.ActivationCode;
import hr.taltalix.pos.domain.commons.Address;
import hr.taltalix.pos.domain.commons.AddressPayment;
import hr.taltalix.pos.domain.commons.Agency;
import hr.taltalix.pos.domain.commons.AgencyPayment;
import hr.taltalix.pos.domain.commons.Arrangement;
import hr.taltalix.pos.domain.commons.CardDataWithQuantity;
import hr.taltalix.pos.domain.commons.CardPayment;
import hr.taltalix.pos.domain.commons.CashPayment;
import hr.taltalix.pos.domain.commons.Comment;
import hr.taltalix.pos.domain.commons.Course;
import hr.taltalix.pos.domain.commons.Customer;
import hr.taltalix.pos.domain.commons.Discount;
import hr.taltalix.pos.domain.commons.DiscountResponse;
import hr.taltalix.pos.domain.commons.GenericGuestFilter;
import hr.taltalix.pos.domain.commons.GenericStringFilter;
import hr.taltalix.pos.domain.commons.Guest;
import hr.taltalix.pos.domain.commons.GuestOrder;
import hr.taltalix.pos.domain.commons.GuestPayment;
import hr.taltalix.pos.domain.commons.LineItem;
import hr.taltalix.pos.domain.commons.Menu;
import hr.taltalix.pos.domain.commons.Message;
import hr.taltalix.pos.domain.commons.NewOrderParameters;
import hr.taltalix.pos.domain.commons.OperaGuest;
import hr.taltalix.pos.domain.commons.OperaPayment;
import hr.taltalix.pos.domain.commons.OperatorAuthData;
import hr.taltalix.pos.domain.commons.OrderLock;
import hr.taltalix.pos.domain.commons.OrderNumberOfGuests;
import hr.taltalix.pos.domain.commons.OrderTable;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.OrdersItem;
import hr.taltalix.pos.domain.commons.OrganizationalUnit;
import hr.taltalix.pos.domain.commons.PaycardFPMSGuestFilter;
import hr.taltalix.pos.domain.commons.PaycardPayment;
import hr.taltalix.pos.domain.commons.Payment;
import hr.taltalix.pos.domain.commons.PingStatus;
import hr.taltalix.pos.domain.commons.Poruka;
import hr.taltalix.pos.domain.commons.PosParameters;
import hr.taltalix.pos.domain.commons.PriceList;
import hr.taltalix.pos.domain.commons.Prilog;
import hr.taltalix.pos.domain.commons.PrintHoldItem;
import hr.taltalix.pos.domain.commons.Printer;
import hr.taltalix.pos.domain.commons.Product;
import hr.taltalix.pos.domain.commons.ProductFilter;
import hr.taltalix.pos.domain.commons.ProtelGuest;
import hr.taltalix.pos.domain.commons.ProtelPayment;
import hr.taltalix.pos.domain.commons.Receipt;
import hr.taltalix.pos.domain.commons.Remark;
import hr.taltalix.pos.domain.commons.ServerPath;
import hr.taltalix.pos.domain.commons.SifraNaziv;
import hr.taltalix.pos.domain.commons.StornoData;
import hr.taltalix.pos.domain.commons.Table;
import hr.taltalix.pos.domain.commons.TableReservation;
import hr.taltalix.pos.domain.commons.TableSharing;
import hr.taltalix.pos.domain.commons.Tip;
import hr.taltalix.pos.domain.commons.TipsMenu;
import hr.taltalix.pos.domain.commons.Tupple;
import hr.taltalix.pos.domain.commons.UserLogin;
import hr.taltalix.pos.domain.commons.WaiterPassword;
import hr.taltalix.pos.domain.commons.cardReader.TrackDataStringWrapper;
import hr.taltalix.pos.domain.commons.orderSeparation.SeparatingOrders;
import hr.taltalix.pos.domain.commons.orderSeparation.VirtualOrderItem;
import hr.selsano.post.client.util.ErrorSlip;
import hr.selsano.post.client.util.ProductTypes.ProductGroup;
import hr.selsano.post.client.util.monri.MonriCardPayment;
import hr.selsano.post.client.util.paycardinfo.CardPricelistObjectDao;
import hr.selsano.post.client.util.paycardinfo.PaycardInfoDao;

import java.util.List;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

/**
 * Retrofit builds the implementation at runtime from these annotations. Only the annotations, not
 * the Java parameter names or their order, decide the URL, headers and body of each request.
 */
public interface PostService {

    /**
     * Interface fields are implicitly public, static and final, so this and the following
     * constants can be read anywhere as PostService.NAME without an instance.
     */
    static final String LOCAL_URL = "http://pos-dev.example:8080/webpos/";
    /**
     * A second fixed base address string, declared the same way as LOCAL_URL.
     */
    static final String APIARY_URL = "http://pos-mock.example";
    /**
     * A literal test value; nothing in this interface reads it.
     */
    static final String TEST_PASSWORD = "001";
    /**
     * A fixed identifier literal, kept as a String so it can be passed where a String path value
     * such as the imei segment is expected.
     */
    static final String POS_IDENTIFIER = "41021";
    /**
     * A literal constant stored exactly as written. It is not computed from TEST_PASSWORD anywhere
     * in this interface.
     */
    static final String TEST_PASS_HASH = "dXNlcjpwYXNzd29yZA==";

    static final String AUTHORIZATION_HEADER = "Authorization";


    /*
* CONFIGURATIONS
*/
    @GET("/info/ping")
    Observable<PingStatus> pingStatus();

    /**
     * Carries no Authorization parameter, unlike most calls. The whole list arrives as one emitted
     * item.
     */
    @GET("/info/organizational_units")
    Observable<List<OrganizationalUnit>> getOrganizationalUnits();

    /**
     * The caller's identifier fills the {imei} segment and is URL-encoded into the path. Retrofit
     * 1 rejects a null path value, so it must be non-null.
     */
    @GET("/info/{imei}/activate")
    Observable<ActivationCode> getActivatioCode(
            @Path("imei") String POSidentificator
    );

    /**
     * Needs no arguments and no Authorization header. It returns a single ServerPath object.
     */
    @GET("/info/configuration/post_server_path")
    Observable<ServerPath> getServerPath();

    /**
     * Uses the same {imei} segment as the activation call, but under /parameters and with the
     * Authorization header, so it returns this device's PosParameters only after the caller has
     * credentials.
     */
    @GET("/info/{imei}/parameters")
    Observable<PosParameters> getPosParameters(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("imei") String pos_identifier
    );

    /**
     * The MonriCardPayment object is sent as the request body through the adapter's converter. The
     * result is a generic Message rather than a typed payment result.
     */
    @POST("/info/terminal/check_card_payments")
    Observable<Message> checkCardPayment(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Body MonriCardPayment monriCardPayment
    );

    /* PRILOZI */
    @GET("/info/price_lists/{price_list_id}/products/{product_identifier}/prilozi")
    Observable<List<Prilog>> getProductsPrilozi(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("price_list_id") Long price_list_id,
            @Path("product_identifier") String product_identifier
    );

    /* AUTH */
    @POST("/auth/login")
    Observable<Response> login(
            @Body UserLogin data
    );

    /**
     * Sends the same UserLogin body type that login takes, together with the current Authorization
     * value, and gets a Message back.
     */
    @POST("/auth/logout")
    Observable<Message> logout(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Body UserLogin data
    );


    /* PRINTERS */
    @GET("/configuration/printers")
    Observable<List<Printer>> listPrinters();

    /**
     * Overloads the header-less listPrinters on the same GET route. Java picks the variant by
     * argument count, and only this one sends the Authorization header.
     */
    @GET("/configuration/printers")
    Observable<List<Printer>> listPrinters(
            @Header(AUTHORIZATION_HEADER) String authorization
    );

    /**
     * Shares its path with listPrinters; the PUT verb makes it a selection. The chosen Printer
     * goes in the body.
     */
    @PUT("/configuration/printers")
    Observable<Message> selectPrinter(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Body Printer printer
    );


    /*
* PRODUCTS
*/
    @GET("/price_lists/{id}/products/groups")
    Observable<List<ProductGroup>> listProductGroups(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id
    );

    /**
     * Takes the same price-list id as the product-group call but returns the full product list for
     * that price list.
     */
    @GET("/price_lists/{id}/products")
    Observable<List<Product>> listProducts(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id
    );

    /**
     * Filters on the server: the ProductFilter is posted as the body, and only the matching
     * products for the price list in {id} come back.
     */
    @POST("/price_list/{id}/products/searches")
    Observable<List<Product>> searchProducts(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id,
            @Body ProductFilter filter
    );


    /*
* ORDERS
*/
    @GET("/orders")
    Observable<List<OrdersItem>> listOrders(
            @Header(AUTHORIZATION_HEADER) String authorization
    );

    /**
     * Shares its path with listOrders; the POST verb creates an order from NewOrderParameters. It
     * returns the created Orders object rather than a summary item.
     */
    @POST("/orders")
    Observable<Orders> createNewOrder(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Body NewOrderParameters parameters
    );

    /**
     * Lists merged orders. The items use the same OrdersItem type as the plain order list.
     */
    @GET("/orders/union")
    Observable<List<OrdersItem>> listUnions(
            @Header(AUTHORIZATION_HEADER) String authorization
    );

    /**
     * Fetches one order by id. A null order_id cannot be placed in the path.
     */
    @GET("/orders/{id}")
    Observable<Orders> getOrder(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long order_id
    );

    /**
     * The whole List<OrdersItem> becomes the request body, so the server receives every order to
     * merge in one request. It replies with the resulting Orders.
     */
    @POST("/orders/union")
    Observable<Orders> createNewUnion(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Body List<OrdersItem> parameters
    );

    /**
     * Returns only the line items of the order, not the surrounding Orders object.
     */
    @GET("/orders/{id}/items")
    Observable<List<LineItem>> getOrderItems(@Header(AUTHORIZATION_HEADER) String authorization, @Path("id") Long id);

    /**
     * Adds the given LineItem to order {id}. The reply is the updated Orders, so callers can
     * refresh their view from it instead of refetching.
     */
    @PUT("/orders/{id}/items")
    Observable<Orders> putItemToOrder(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long order_id,
            @Body LineItem lineItem
    );

    /**
     * Returns code/name pairs of type SifraNaziv from the info route named after the method.
     */
    @GET("/info/mjestaTroska")
    Observable<List<SifraNaziv>> getMjestaTroska(
            @Header(AUTHORIZATION_HEADER) String authorization
    );

    /**
     * Like most order mutations here, it answers with the updated Orders, which reflects the new
     * guest count.
     */
    @PUT("/orders/{id}/number_of_guests")
    Observable<Orders> putNumberOfGuestsToOrder(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id,
            @Body OrderNumberOfGuests orderNumberOfGuests
    );

    /**
     * Shares its path with getItemFromOrder; the DELETE verb removes the line item. Both ids must
     * be non-null to build the path.
     */
    @DELETE("/orders/{id}/items/{line_item_id}")
    Observable<Orders> deleteItemFromOrder(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long orderId,
            @Path("line_item_id") Long itemId
    );

    /**
     * The whole LineItem is sent as the body even though the route targets only the quantity. The
     * server reads the value it needs from that object.
     */
    @PUT("/orders/{id}/items/{line_item_id}/quantity")
    Observable<Orders> changeItemQuantity(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long orderId,
            @Path("line_item_id") Long itemId,
            @Body LineItem lineItem
    );

    /**
     * Mirrors changeItemQuantity on the /price sub-route, again sending the full LineItem as the
     * body.
     */
    @PUT("/orders/{id}/items/{line_item_id}/price")
    Observable<Orders> changeItemPrice(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long orderId,
            @Path("line_item_id") Long itemId,
            @Body LineItem lineItem
    );

    /**
     * Reads a single line item. The GET verb is the only thing that separates it from
     * deleteItemFromOrder.
     */
    @GET("/orders/{id}/items/{line_item_id}")
    Observable<LineItem> getItemFromOrder(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long orderId,
            @Path("line_item_id") Long itemId
    );

    /**
     * Sets the remark of the whole order, unlike the per-item comment and course calls.
     */
    @PUT("/orders/{id}/remark")
    Observable<Orders> changeOrdersRemark(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id,
            @Body Remark remark
    );

    /**
     * Assigns the line item to the given Course. The returned Orders shows the change.
     */
    @PUT("/orders/{id}/items/{line_item_id}/course")
    Observable<Orders> changeItemCourse(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id,
            @Path("line_item_id") Long itemId,
            @Body Course course
    );

    /**
     * Attaches the given Comment to one line item identified by both ids.
     */
    @PUT("/orders/{id}/items/{line_item_id}/comment")
    Observable<Orders> changeItemComment(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long orderId,
            @Path("line_item_id") Long itemId,
            @Body Comment comment
    );

    /**
     * Sends no body. The POST verb on /orders/{id} is what separates this from cancelOrder, which
     * uses PUT on the same path.
     */
    @POST("/orders/{id}")
    Observable<Orders> finishOrder(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id
    );

    /**
     * Uses PUT on the same path as finishOrder and sends a Remark body, presumably carrying the
     * cancellation text. It returns a Message rather than the order.
     */
    @PUT("/orders/{id}")
    Observable<Message> cancelOrder(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id,
            @Body Remark remark
    );

    /**
     * Sends no body. Each call asks the server to change the hold mode of order {id}, and the
     * reply is the updated Orders.
     */
    @PUT("/orders/{id}/hold_mode")
    Observable<Orders> changeHoldMode(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id
    );

    /**
     * When plugin_payments_enabled is true the URL ends in ?plugin_payments_enabled=true. Retrofit
     * 1 leaves the query parameter out entirely when the Boolean is null.
     */
    @GET("/orders/{id}/payments")
    Observable<List<Payment>> listPayments(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id,
            @Query("plugin_payments_enabled") Boolean plugin_payments_enabled
    );

    /**
     * Lists the payments that can be combined with payment {payment_id} on order {id}. Both ids
     * are required path values.
     */
    @GET("/orders/{id}/combined_payments/{payment_id}")
    Observable<List<Payment>> listCombiningPayments(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id,
            @Path("payment_id") Long payment_id
    );


    /* Orders Payments */

    @POST("/orders/{id}/card_payments")
    Observable<Message> orderCardPayment(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id,
            @Query("use_terminal") Boolean use_terminal,
            @Body CardPayment card_payment
    );

    /**
     * The order-side counterpart of the receipt terminal confirmation. It reports a terminal card
     * result by sending the CardPayment body for order {id}.
     */
    @POST("/orders/{id}/terminal_confirm")
    Observable<Message> orderConfirmCardPaymentFromTerminal(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id,
            @Body CardPayment card_payment
    );

    /**
     * The order payment routes follow one pattern: POST /orders/{id}/<kind>_payments with a typed
     * payment body, answered by a Message.
     */
    @POST("/orders/{id}/cash_payments")
    Observable<Message> orderCashPayment(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id,
            @Body CashPayment cash_payment
    );

    /**
     * Sends the ProtelPayment body for order {id} and receives a Message.
     */
    @POST("/orders/{id}/protel_payments")
    Observable<Message> orderProtelPayment(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id,
            @Body ProtelPayment protel_payment
    );

    /**
     * The body uses the same PaycardPayment type as orderOperaLoyaltyPayment. Only the route,
     * narukvica_payments, tells the server which kind of payment this is.
     */
    @POST("/orders/{id}/narukvica_payments")
    Observable<Message> orderGantnerPayment(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id,
            @Body PaycardPayment gantner_payment
    );

    /**
     * Reuses the PaycardPayment body type on the loyalty_payments route. The Java parameter name
     * has no effect on the request.
     */
    @POST("/orders/{id}/loyalty_payments")
    Observable<Message> orderOperaLoyaltyPayment(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id,
            @Body PaycardPayment gantner_payment
    );

    /**
     * Sends an OperaPayment body for order {id}.
     */
    @POST("/orders/{id}/opera_payments")
    Observable<Message> orderOperaPayment(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id,
            @Body OperaPayment opera_payment
    );

    /**
     * Sends a GuestPayment body for order {id}.
     */
    @POST("/orders/{id}/guest_payments")
    Observable<Message> orderGuestPayment(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id,
            @Body GuestPayment guest_payment
    );

    /**
     * Sends an AgencyPayment body for order {id}.
     */
    @POST("/orders/{id}/agency_payments")
    Observable<Message> orderAgencyPayment(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id,
            @Body AgencyPayment agency_payment
    );

    /**
     * Sends an AddressPayment body for order {id}.
     */
    @POST("/orders/{id}/address_payments")
    Observable<Message> orderAddressPayment(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id,
            @Body AddressPayment address_payment
    );

    /**
     * Uses GET with no body, unlike the other payment calls. The order id alone identifies the
     * prepayment being queried.
     */
    @GET("/orders/{id}/order_prepayment")
    Observable<Message> orderPrepayment(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id
    );

    /**
     * Posts with no body. The server settles order {id} without any payment details from the
     * client.
     */
    @POST("/orders/{id}/quick_payments")
    Observable<Message> orderQuickPayment(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id
    );

    /**
     * Sends raw card track data wrapped in TrackDataStringWrapper as the body for order {id}.
     */
    @POST("/orders/{id}/paycard_payments")
    Observable<Message> orderPaycardPayment(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id,
            @Body TrackDataStringWrapper trackData
    );

    /**
     * Has no order id in its path. The CardDataWithQuantity body is the only input the server
     * receives.
     */
    @POST("/orders/flexi_pansion")
    Observable<Message> flexiPaycardPayment(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Body CardDataWithQuantity flexiPensionData
    );

    /**
     * The PrintHoldItem body selects which held items of order {id} are printed. The reply is the
     * updated Orders.
     */
    @PUT("/orders/{id}/print_hold_items")
    Observable<Orders> printHoldItems(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id,
            @Body PrintHoldItem print_hold_items
    );

    /**
     * Returns Course entries, the levels that can be passed to a later printHoldItems request.
     */
    @GET("/orders/{id}/print_hold_items_levels")
    Observable<List<Course>> printHoldItemsLevels(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id
    );

    /**
     * Returns the configured courses that changeItemCourse can assign.
     */
    @GET("/info/courses")
    Observable<List<Course>> getCourses(
            @Header(AUTHORIZATION_HEADER) String authorization
    );

    /**
     * Returns the predefined remarks that can be sent with changeOrdersRemark or cancelOrder.
     */
    @GET("/info/remarks")
    Observable<List<Remark>> getOrderRemarks(
            @Header(AUTHORIZATION_HEADER) String authorization
    );

    /**
     * Returns Comment objects from the /info/comments route.
     */
    @GET("/info/comments")
    Observable<List<Comment>> getComments(
            @Header(AUTHORIZATION_HEADER) String authorization
    );

    /**
     * Uses the same Comment element type as getComments, but reads from /info/messages, so the two
     * lists come from different sources.
     */
    @GET("/info/messages")
    Observable<List<Comment>> getMessages(
            @Header(AUTHORIZATION_HEADER) String authorization
    );

    /**
     * Posts to the same path that getComments reads. The verb decides whether the route lists or
     * adds comments.
     */
    @POST("/info/comments")
    Observable<Message> postComment(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Body Comment comment
    );


    /*Discounts*/
    @POST("/orders/{id}/discount_info")
    Observable<DiscountResponse> discountInfoCalculation(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id,
            @Body Discount phantom_discount

    );

    /**
     * Returns the root grid Menu for order {id}.
     */
    @GET("/orders/{id}/menu")
    Observable<Menu> listGridMenu(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id
    );

    /**
     * Returns the Menu with the items of submenu {menu_id}. Callers drill down by passing a menu
     * id taken from a previous Menu.
     */
    @GET("/orders/{id}/menu/{menu_id}/items")
    Observable<Menu> listGridMenuItems(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id,
            @Path("menu_id") Long menu_id
    );

    /**
     * Returns the GuestOrder holding the payment parameters for guest order {id}.
     */
    @GET("/orders/guest_orders/{id}")
    Observable<GuestOrder> getGuestOrderPaymentParameters(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id
    );

    /**
     * Lists receipts. Each receipt id feeds the /receipts/{id} calls below.
     */
    @GET("/receipts")
    Observable<List<Receipt>> listReceipts(
            @Header(AUTHORIZATION_HEADER) String authorization
    );

    /**
     * Lists the payment options available for changing the payment of receipt {id}.
     */
    @GET("/receipts/{id}/payments")
    Observable<List<Payment>> listChangePayments(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id
    );

    /**
     * Reads a receipt with POST so that the OperatorAuthData can travel in the body next to the
     * Authorization header.
     */
    @POST("/receipts/{id}")
    Observable<Receipt> fetchReceipt(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id,
            @Body OperatorAuthData operatorAuthData
    );

    /**
     * Both the duplicate call and preview return a Message rather than a Receipt object.
     */
    @GET("/receipts/{id}/duplicate")
    Observable<Message> receiptDuplicate(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id
    );

    /**
     * Uses GET with no body and returns a Message for receipt {id}.
     */
    @GET("/receipts/{id}/preview")
    Observable<Message> receiptPreview(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id
    );

    /**
     * Reports a terminal reversal result by sending StornoData for receipt {id}.
     */
    @POST("/receipts/{id}/terminal_confirm")
    Observable<Message> receiptConfirmStornoCardPaymentFromTerminal(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id,
            @Body StornoData stornoData
    );

    /**
     * The change_payment routes mirror the order payment routes under
     * /receipts/{id}/change_payment/ and take the same body types.
     */
    @POST("/receipts/{id}/change_payment/card_payments")
    Observable<Message> changePaymentCard(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id,
            @Body CardPayment card_payment
    );

    /**
     * Sends a CashPayment body to change the payment of receipt {id}.
     */
    @POST("/receipts/{id}/change_payment/cash_payments")
    Observable<Message> changePaymentCash(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id,
            @Body CashPayment cash_payment
    );

    /**
     * Sends a ProtelPayment body to change the payment of receipt {id}.
     */
    @POST("/receipts/{id}/change_payment/protel_payments")
    Observable<Message> changePaymentProtel(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id,
            @Body ProtelPayment protel_payment
    );

    @POST("/receipts/{id}/change_payment/guest_payments")
    Observable<Message> changePaymentGuest(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id,
            @Body GuestPayment protel_payment
    );

    /**
     * Sends an AgencyPayment body; as in the guest variant, the parameter name is only a Java
     * name.
     */
    @POST("/receipts/{id}/change_payment/agency_payments")
    Observable<Message> changePaymentAgency(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id,
            @Body AgencyPayment protel_payment
    );

    /**
     * Sends an AddressPayment body to change the payment of receipt {id}.
     */
    @POST("/receipts/{id}/change_payment/address_payments")
    Observable<Message> changePaymentAddress(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id,
            @Body AddressPayment protel_payment
    );

    /**
     * Sends an OperaPayment body to change the payment of receipt {id}.
     */
    @POST("/receipts/{id}/change_payment/opera_payments")
    Observable<Message> changePaymentOpera(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id,
            @Body OperaPayment protel_payment
    );

    /**
     * Sends card track data for receipt {id}, the receipt counterpart of orderPaycardPayment.
     */
    @POST("/receipts/{id}/change_payment/paycard_payments")
    Observable<Message> changePaymentPaycard(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id,
            @Body TrackDataStringWrapper trackData
    );

    /**
     * The Boolean becomes the literal path segment "true" or "false". Declaring it after the body
     * is fine, since Retrofit binds parameters by annotation, not by position.
     */
    @POST("/orders/table_reservations/ignore_check/{ignore_check}")
    Observable<Orders> postTableReservation(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Body TableReservation tableReservation,
            @Path("ignore_check") Boolean ignoreCheck
    );

    /**
     * The ProtelGuest body works as a filter of the same type as the results, and the reply is a
     * list of matches.
     */
    @POST("/info/protel_guests/searches")
    Observable<List<ProtelGuest>> searchProtelGuests(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Body ProtelGuest protelGuest
    );

    /**
     * Unlike searchProtelGuests, it emits a single ProtelGuest for the paycard filter rather than
     * a list.
     */
    @POST("/info/protel_guests/paycard_searches")
    Observable<ProtelGuest> searchPaycardProtelGuests(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Body PaycardFPMSGuestFilter paycardFilter
    );

    /**
     * Scoped to one organizational unit through the path. The OperaGuest body acts as the filter.
     */
    @POST("/info/organizational_units/{id}/opera_guests/searches")
    Observable<List<OperaGuest>> searchOperaGuests(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long organizational_unit_id,
            @Body OperaGuest filter
    );

    /**
     * Takes the same paycard filter type as the Protel paycard search, but returns a list scoped
     * to the organizational unit.
     */
    @POST("/info/organizational_units/{id}/opera_guests/paycard_searches")
    Observable<List<OperaGuest>> searchPaycardOperaGuests(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long organizational_unit_id,
            @Body PaycardFPMSGuestFilter paycardFilter
    );

    /**
     * Uses a GenericStringFilter body. The header-less getAgencies below returns every agency for
     * the unit without filtering.
     */
    @POST("/info/organizational_units/{id}/agencies/searches")
    Observable<List<Agency>> filterAgencies(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long organizational_unit_id,
            @Body GenericStringFilter filter
    );

    /**
     * The filtered counterpart of getAddresses, with the filter sent as a POST body.
     */
    @POST("/info/organizational_units/{id}/addresses/searches")
    Observable<List<Address>> filterAddresses(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long organizational_unit_id,
            @Body GenericStringFilter filter
    );

    /**
     * Searches the guests of one accommodation facility using a GenericGuestFilter.
     */
    @POST("/info/accommodation_facilities/{accommodation_facility_id}/guests/searches")
    Observable<List<Guest>> filterGuests(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("accommodation_facility_id") Long accommodation_facility_id,
            @Body GenericGuestFilter filter
    );

    /**
     * Returns facility units, here called rooms, that match the string filter.
     */
    @POST("/info/accommodation_facilities/{accommodation_facility_id}/units/searches")
    Observable<List<AccommodationFacilityUnit>> filterRooms(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("accommodation_facility_id") Long accommodation_facility_id,
            @Body GenericStringFilter filter
    );

    /*ERROR SLIP*/
    @POST("/orders/print_error_slip")
    Observable<Message> printErrorSlip(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Body ErrorSlip errorSlip
    );

    // TIPS
    @POST("/receipts/{id}/tip_calculator")
    Observable<Tip> tipCalculator(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id,
            @Body Tip tip
    );

    /**
     * Sends payment_code as a query parameter, so "?payment_code=X" is appended. Retrofit 1 drops
     * the parameter when the String is null.
     */
    @GET("/receipts/{id}/tip_payments")
    Observable<List<Payment>> listTipPayments(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id,
            @Query("payment_code") String paymentCode
    );

    /**
     * Uses GET on the same path that tipPayment POSTs to, and gets back the TipsMenu offered for
     * the given payment_code.
     */
    @GET("/receipts/{id}/tip/percents")
    Observable<TipsMenu> getTipPercents(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id,
            @Query("payment_code") String paymentCode
    );

    /**
     * Posts the chosen Tip for receipt {id}. It shares its path with getTipPercents, and the verb
     * separates reading from paying.
     */
    @POST("/receipts/{id}/tip/percents")
    Observable<Message> tipPayment(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id,
            @Body Tip tip
    );

    /**
     * Splits one virtual item of order {id} into two. The pair comes back as a Tupple, the reverse
     * of mergeItems.
     */
    @PUT("/orders/{id}/split_order/split_item")
    Observable<Tupple<VirtualOrderItem, VirtualOrderItem>> splitItem(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id,
            @Body VirtualOrderItem orderItem
    );

    /**
     * Takes the two halves as a Tupple body and returns the single merged VirtualOrderItem.
     */
    @PUT("/orders/{id}/split_order/merge_items")
    Observable<VirtualOrderItem> mergeItems(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id,
            @Body Tupple<VirtualOrderItem, VirtualOrderItem> items
    );

    /**
     * Posts the full SeparatingOrders layout to the order's split_order route in one request. The
     * reply is a Message.
     */
    @POST("/orders/{id}/split_order")
    Observable<Message> mergeOrders(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id,
            @Body SeparatingOrders separatingOrders
    );

    /**
     * This call and the facility, address, agency, arrangement and customer lookups below carry no
     * Authorization parameter.
     */
    @GET("/info/accommodation_facilities")
    Observable<List<AccommodationFacility>> getAccomodationFacilities();

    /**
     * Lists the units of one facility. Each unit id can be combined with the facility id in the
     * guest lookup below.
     */
    @GET("/info/accommodation_facilities/{id}/units")
    Observable<List<AccommodationFacilityUnit>> getAccomodationFacilityUnits(
            @Path("id") Long accommodation_facility_id
    );

    /**
     * Needs both path values: the facility id and one of its unit ids.
     */
    @GET("/info/accommodation_facilities/{accommodation_facility_id}/units/{unit_id}/guests")
    Observable<List<Guest>> getAccomodationFacilityUnitGuests(
            @Path("accommodation_facility_id") Long accommodation_facility_id,
            @Path("unit_id") Long unit_id
    );

    /**
     * Returns every address of the organizational unit, with no filter.
     */
    @GET("/info/organizational_units/{id}/addresses")
    Observable<List<Address>> getAddresses(
            @Path("id") Long organizational_unit_id
    );

    /**
     * Returns every agency of the organizational unit, with no filter.
     */
    @GET("/info/organizational_units/{id}/agencies")
    Observable<List<Agency>> getAgencies(
            @Path("id") Long organizational_unit_id
    );

    /**
     * Returns every arrangement of the organizational unit.
     */
    @GET("/info/organizational_units/{id}/arrangements")
    Observable<List<Arrangement>> getArrangements(
            @Path("id") Long organizational_unit_id
    );

    /**
     * Takes no arguments and returns the full customer list.
     */
    @GET("/info/customers")
    Observable<List<Customer>> getCustomers();

    /**
     * Lists tables. Their numbers are what getTableOrders and putTableToOrder use.
     */
    @GET("/orders/tables")
    Observable<List<Table>> getTables(
            @Header(AUTHORIZATION_HEADER) String authorization
    );

    /**
     * The ignore_check flag is written into the path as "true" or "false". The OrderTable body
     * names the table to assign to order {id}.
     */
    @PUT("/orders/{id}/tables/ignore_check/{ignore_check}")
    Observable<Orders> putTableToOrder(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id,
            @Path("ignore_check") Boolean ignore_check,
            @Body OrderTable orderTable
    );

    /**
     * Takes a String session id in {session_id} rather than a Long receipt id. The reply Message
     * carries the completion status.
     */
    @GET("/receipts/{session_id}/remove_completed")
    Observable<Message> hasCompletedStorno(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("session_id") String id
    );

    /**
     * Mirrors hasCompletedStorno for payments, using the same String session id path segment.
     */
    @GET("/orders/{session_id}/paid")
    Observable<Message> hasCompletedPayment(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("session_id") String id
    );

    /**
     * Sends OrderLock data and gets a Message back. No order id appears in the path, so the body
     * must identify the order.
     */
    @POST("/orders/lock")
    Observable<Message> lockAsPaid(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Body OrderLock lockData
    );

    /**
     * Combines a use_terminal query flag, omitted when null, with a Remark body on PUT
     * /receipts/{id}/remove.
     */
    @PUT("/receipts/{id}/remove")
    Observable<Message> cancelReceipt(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id,
            @Query("use_terminal") Boolean use_terminal,
            @Body Remark remark
    );

    /**
     * Lists the existing reservations that postTableReservation creates.
     */
    @GET("/orders/table_reservations")
    Observable<List<TableReservation>> getTableReservations(
            @Header(AUTHORIZATION_HEADER) String authorization
    );

    /**
     * The Java parameter is named id, but it fills the {table_number} segment. The reply lists
     * every order sharing that table.
     */
    @GET("/orders/table/{table_number}/all_orders")
    Observable<List<TableSharing>> getTableOrders(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("table_number") Long id
    );

    /**
     * The Poruka object is sent as the PUT body.
     */
    @PUT("/info/message")
    Observable<Message> setMessage(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Body Poruka poruka
    );

    /**
     * Lists guest orders. Each id fits getGuestOrderPaymentParameters.
     */
    @GET("/orders/guest_orders")
    Observable<List<GuestOrder>> getGuestOrders(
            @Header(AUTHORIZATION_HEADER) String authorization
    );

    /**
     * Like postTableReservation, it puts the body before the ignore_check path flag.
     */
    @POST("/orders/guest_orders/ignore_check/{ignore_check}")
    Observable<Orders> postGuestOrders(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Body GuestOrder guestOrder,
            @Path("ignore_check") Boolean ignoreCheck
    );

    /**
     * Posts track data and receives the card details as a PaycardInfoDao.
     */
    @POST("/info/paycard_info")
    Observable<PaycardInfoDao> getPaycardInfo(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Body TrackDataStringWrapper trackData
    );

    /**
     * Uses GET with no parameters besides the header and returns a Message.
     */
    @GET("/reports/shift_payments")
    Observable<Message> shiftPayments(
            @Header(AUTHORIZATION_HEADER) String authorization
    );

    // PRICE LISTS
    @GET("/orders/{id}/price_lists")
    Observable<List<PriceList>> getPriceLists(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long orderId
    );

    /**
     * Switches order {id} to the given PriceList. The updated Orders is returned.
     */
    @PUT("/orders/{id}/price_lists")
    Observable<Orders> changePriceList(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long orderId,
            @Body PriceList priceList
    );

    /**
     * The path variable is named orderId rather than id, and the annotation string must match it.
     * It uses the same track-data body and PaycardInfoDao reply as getPaycardInfo.
     */
    @POST("/orders/{orderId}/pricelists")
    Observable<PaycardInfoDao> getOrderCardPriceLists(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Body TrackDataStringWrapper trackData,
            @Path("orderId") Long orderId
    );

    /**
     * Applies a card-derived price list object to order {id}.
     */
    @PUT("/orders/{id}/card_price_list")
    Observable<Orders> setCardPriceList(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id,
            @Body CardPricelistObjectDao cardPricelistObjectDao
    );

    /**
     * The String product_identifier is URL-encoded into its segment. The route mirrors the prilozi
     * lookup but ends in /comments.
     */
    @GET("/info/price_lists/{price_list_id}/products/{product_identifier}/comments")
    Observable<List<Comment>> getProductsRequiredComments(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("price_list_id") Long price_list_id,
            @Path("product_identifier") String product_identifier
    );

    /**
     * Sends the WaiterPassword body for order {id} and gets back a Message rather than the updated
     * order.
     */
    @PUT("/orders/{id}/change_waiter")
    Observable<Message> changeWaiter(
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Path("id") Long id,
            @Body WaiterPassword waiterPassword

    );

}
