/*
 * Builds the text of the APPROVE_MEMBER_PAYMENT GraphQL mutation, which approves a payment and
 * returns any payment contingencies along with the cart and buyer details. get supplies the fixed
 * opening fragments to getMutation. getMutation splices in a variable declaration and a matching
 * argument for each optional funding option flag that is set. It then appends the fixed arguments
 * and the response selection set. No state is kept between calls, so the same flags always give
 * the same text.
 */
package com.paypal.pyplcheckout.services.queries;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ApproveMemberPaymentQuery {

    /**
     * The class holds no fields besides this one, so every caller can share this single instance.
     */
    public static final ApproveMemberPaymentQuery INSTANCE = new ApproveMemberPaymentQuery();

    /**
     * The private constructor leaves INSTANCE as the only way to reach the methods.
     */
    private ApproveMemberPaymentQuery() {}

    /**
     * Each flag decides whether its funding option variable is declared and passed. With both
     * false, only the four fixed variables appear.
     */
    public final String get(boolean hasPrimaryFundingOption, boolean hasSecondaryFundingOptions) {
        // The first fragment opens the variable list and declares the four variables that are
        // always present, with $token as the only required one (String!). The second fragment
        // closes that list with ")" and opens the approveMemberPayment argument list. The
        // assembled text goes through StringsKt.trimIndent before it is returned.
        return StringsKt.trimIndent(getMutation(hasPrimaryFundingOption, hasSecondaryFundingOptions, "\n            mutation APPROVE_MEMBER_PAYMENT(\n                $token: String!\n                $selectedAddressId: String\n                $preferredFundingOptionId: String\n                $setStickyFiRequired: Boolean\n            ", "\n            ) {\n                approveMemberPayment (\n            "));
    }

    // Adds the optional funding option variable declarations and arguments to the mutation.
    public final String getMutation(boolean hasPrimaryFundingOption, boolean hasSecondaryFundingOptions, String queryVariableStart, String queryVariableEnd) {
        Intrinsics.checkNotNullParameter(queryVariableStart, "queryVariableStart");
        Intrinsics.checkNotNullParameter(queryVariableEnd, "queryVariableEnd");
        // Both strings are built by concatenation into new Strings, so the caller's fragments are
        // never altered. Declarations grow from the start fragment and arguments grow from the end
        // fragment.
        String variableDeclarations = queryVariableStart;
        String variableArguments = queryVariableEnd;
        // Each flag adds exactly one declaration and its matching argument together. GraphQL
        // rejects a declared variable that is never used, and it also rejects a used variable that
        // was never declared. For get(true, false), $primaryFundingOptionId: String follows
        // $setStickyFiRequired: Boolean, and primaryFundingOptionId: $primaryFundingOptionId,
        // comes right before token: $token.
        if (hasPrimaryFundingOption) {
            variableDeclarations = variableDeclarations + "$primaryFundingOptionId: String";
            variableArguments = variableArguments + "primaryFundingOptionId: $primaryFundingOptionId,";
        }
        // The secondary ids are declared as [String!]. The list itself may be null, but its
        // entries may not. With both flags true, the primary declaration and argument come before
        // the secondary ones in each list.
        if (hasSecondaryFundingOptions) {
            variableDeclarations = variableDeclarations + "$secondaryFundingOptionIds: [String!]";
            variableArguments = variableArguments + "secondaryFundingOptionIds: $secondaryFundingOptionIds,";
        }
        // Order matters here: the declarations must come first because the ")" closing them sits
        // at the head of the end fragment. The optional arguments therefore always come before
        // token. Trailing commas after each argument are harmless because GraphQL treats commas as
        // insignificant. The selection set asks for the contingencies the buyer may still have to
        // resolve: 3-D Secure redirect and card data, CVV confirmation, SEPA mandate, bank consent
        // and real-time balance. It also asks for the cart with its amounts, items and total, and
        // for the buyer's identity, email, name, addresses and phones.
        return variableDeclarations + variableArguments + "\n                    token: $token, \n                    selectedAddressId: $selectedAddressId, \n                    preferredFundingOptionId: $preferredFundingOptionId,\n                    setStickyFiRequired: $setStickyFiRequired,\n                ) { \n                    paymentContingencies {\n                        threeDomainSecure {\n                          status\n                          encryptedId\n                          redirectUrl {\n                              href\n                           }\n                           method\n                           parameter\n                           experience\n                        }\n                        threeDSContingencyData {\n                            name\n                            causeName\n                            resolution {\n                                type\n                                resolutionName\n                                paymentCard {\n                                    id\n                                    type\n                                    number\n                                    encryptedNumber\n                                    bankIdentificationNumber\n                                    billingAddress { \n                                        country\n                                        fullAddress\n                                    }\n                                    expireYear\n                                    expireMonth\n                                    currencyCode\n                                    cardProductClass\n                                    partialFpan\n                                } \n                                contingencyContext {\n                                    source\n                                    reason\n                                    referenceId\n                                    deviceDataCollectionUrl {\n                                        href\n                                    } \n                                    jwtSpecification { \n                                        jwtIssuer\n                                        jwtOrgUnitId\n                                        type\n                                        jwtDuration\n                                    }\n                                }\n                            }\n                        }\n                        confirmCreditCardCvvData {\n                            lastFourDigits\n                        }\n                        sepaMandateAcceptanceNeeded {\n                            id\n                        }\n                        needConsentForBankAccountInfoRetrieval {\n                            encryptedId\n                        }\n                        needRealTimeBalanceForBankAccount {\n                            encryptedId\n                        }\n                    }\n                    cart {\n                        cartId\n                        paymentId\n                        billingToken\n                        intent\n                        returnUrl {\n                            href\n                        }\n                        shippingAddress {\n                            firstName\n                            lastName\n                            line1\n                            line2\n                            city\n                            state\n                            postalCode\n                            country\n                            isFullAddress\n                            isStoreAddress\n                        }\n                        amounts {\n                            discount {\n                                currencyCode\n                                currencyValue\n                            }\n                            handlingFee {\n                                currencyCode\n                                currencyValue\n                            }\n                            insurance {\n                                currencyCode\n                                currencyValue\n                            }\n                            shipping {\n                                currencyCode\n                                currencyValue\n                            }\n                            shippingAndHandling {\n                                currencyCode\n                                currencyValue\n                            }\n                            shippingDiscount {\n                                currencyCode\n                                currencyValue\n                            }\n                            subtotal {\n                                currencyCode\n                                currencyValue\n                            }\n                            tax {\n                                currencyCode\n                                currencyValue\n                            }\n                            total {\n                                currencyCode\n                                currencyValue\n                            }\n                        }\n                        items {\n                            description\n                            name\n                            quantity\n                            unitPrice {\n                                currencyCode\n                                currencyValue\n                            }\n                            total {\n                                currencyCode\n                                currencyValue\n                            }\n                            sku\n                            itemOptionSelections {\n                                name\n                                description\n                            }\n                        }\n                        total {\n                            currencyCode\n                            currencyValue\n                        }\n                    }\n                    buyer {\n                        userId\n                        email {\n                            stringValue\n                        }\n                        name {\n                            givenName\n                            middleName\n                            familyName\n                        }\n                        addresses {\n                            fullAddress\n                        }\n                        phones {\n                            number\n                        }\n                    }\n                }\n            } \n        ";
    }
}
