/*
 * Stands in for the app's backend server, which can't be had: the demo fleet that
 * FleetBackendStub is seeded with at start. Times are written relative to the server's clock
 * ("@+10m", "@-3d+2h", units s/m/h/d) and become ISO-8601 instants when loaded; "_"-prefixed keys
 * are server-side only and never sent; plain passwords ("_password") are hashed when loaded;
 * "{base}" in a string becomes the server's own address in each answer.
 */
package de.torralix.fleetbutler_stub;

final class DemoFleet {
    private DemoFleet() {}

    static final String USER_EMAIL = "demo.driver@example.com";
    static final String USER_PASSWORD = "Fleet-Demo-2024";

    static final String JSON = """
    {
     "users": [
      {"id": 1, "email": "demo.driver@example.com", "_password": "Fleet-Demo-2024", "_team_ids": [1, 2],
       "first_name": "Dana", "last_name": "Driver", "mobile_number": "+49 170 1234567", "license_number": "B072RRE2I55",
       "confirmed": true, "newsletter_subscription_state": "unsubscribed", "next_license_check": "@+90d",
       "calendar_url": "{base}/calendar/users/1.ics",
       "customer": {"first_name": "Dana", "last_name": "Driver", "email": "demo.driver@example.com",
        "street": "Hauptstrasse", "house_number": "5", "street_without_house_number": "Hauptstrasse",
        "postal_code": "10115", "town": "Berlin", "town_without_postal_code": "Berlin", "country": "DE",
        "birthday": "1990-04-12", "payments_configurable": true, "payment_configured": true}},
      {"id": 2, "email": "sam.second@example.com", "_password": "Second-Demo-2024", "_team_ids": [1],
       "first_name": "Sam", "last_name": "Second", "confirmed": true, "newsletter_subscription_state": "subscribed",
       "customer": {"first_name": "Sam", "last_name": "Second", "email": "sam.second@example.com", "country": "DE"}}
     ],
     "teams": [
      {"id": 1, "name": "City Fleet", "organization_id": 1, "image": {"url": "{base}/images/team-1.png"},
       "default_booking_mode": "private", "suggested_booking_duration": {"seconds": 7200, "formatted": "2 h"},
       "license_check_info": "Your licence is checked every 90 days.", "referral_message": "Join City Fleet!",
       "_license_check_consent_text": "I agree that City Fleet has my licence and my face checked by its ID-verification partner.",
       "invoices_url": "{base}/d/1/invoices", "subscription_management_url": "{base}/d/1/subscription",
       "features": {"private_bookings": true, "commercial_bookings": true, "drivers_log": true, "digital_license_check": true,
        "requires_client_proximity_for_remote_unlock": true, "enable_pin_security": false, "enable_qr_code_vehicle_search": true,
        "platform_payment_private": true, "platform_payment_commercial": false, "sharing_schema": "free_floating",
        "cost_centers": true, "customer_reference": false, "approval": false, "carpooling": false,
        "family_sharing_enabled": true},
       "cost_centers": [{"id": 1, "name": "Sales"}, {"id": 2, "name": "Engineering"}],
       "provider": {"name": "City Fleet GmbH", "newsletter_consent_text": "Send me news about City Fleet."},
       "user_roles": {"carpooling": false}, "_max_license_attempts": 3, "_allow_organization_registration": true,
       "_damage_management_adapter": {"type": "damage_protocol", "advertise_damage_assessment": true}},
      {"id": 2, "name": "Office Pool", "organization_id": 1, "image": {"url": "{base}/images/team-2.png"},
       "default_booking_mode": "business", "suggested_booking_duration": {"seconds": 14400, "formatted": "4 h"},
       "features": {"private_bookings": false, "commercial_bookings": true, "drivers_log": true, "digital_license_check": false,
        "requires_client_proximity_for_remote_unlock": false, "platform_payment_private": false, "sharing_schema": "station_based",
        "carpooling": true, "enable_pin_security": true, "customer_reference": true},
       "provider": {"name": "Office Pool AG"}, "user_roles": {"carpooling": true},
       "carpooling_address": {"address": "Industriestrasse 1, 10117 Berlin"}, "_max_license_attempts": 2,
       "_allow_organization_registration": false, "_damage_management_adapter": {"type": "damage_list"}},
      {"id": 3, "name": "Riverside Sharing", "organization_id": 2, "image": {"url": "{base}/images/team-3.png"},
       "default_booking_mode": "private", "suggested_booking_duration": {"seconds": 3600, "formatted": "1 h"},
       "features": {"private_bookings": true, "commercial_bookings": false, "sharing_schema": "free_floating"},
       "provider": {"name": "Riverside e.V."}, "_max_license_attempts": 3, "_allow_organization_registration": true}
     ],
     "organizations": [
      {"id": 1, "name": "Torralix Mobility", "_image": {"url": "{base}/images/org-1.png"}},
      {"id": 2, "name": "Riverside Cooperative", "_image": {"url": "{base}/images/org-2.png"}}
     ],
     "organization_teams": [
      {"id": 1, "organization_id": 1, "team_id": 1}, {"id": 2, "organization_id": 1, "team_id": 2},
      {"id": 3, "organization_id": 2, "team_id": 3}
     ],
     "tariffs": [
      {"id": 1, "title": "Private", "is_private": true, "base_fee": 150, "per_km": 25, "minimal": 500,
       "hour": 350, "hour_km": 10, "day": 3900, "day_km": 100},
      {"id": 2, "title": "Business", "is_private": false, "base_fee": 0, "per_km": 20, "minimal": 0,
       "hour": 300, "hour_km": 20, "day": 3000, "day_km": 200},
      {"id": 3, "title": "E-bike", "is_private": true, "base_fee": 0, "per_km": 0, "minimal": 100,
       "hour": 200, "hour_km": 0, "day": 1500, "day_km": 0}
     ],
     "parkings": [
      {"id": 1, "team_id": 1, "name": "Main Station", "street": "Europaplatz", "street_number": "1", "zipcode": "10557",
       "town": "Berlin", "radius": 80, "capacity_max": 4, "center": {"lat": 52.5251, "lng": 13.3694},
       "pickup_description": "Level -1, bays 12-15", "return_description": "Return to bays 12-15"},
      {"id": 2, "team_id": 1, "name": "Old Town", "street": "Marktplatz", "street_number": "3", "zipcode": "10178",
       "town": "Berlin", "radius": 50, "capacity_max": 2, "center": {"lat": 52.5170, "lng": 13.4020}},
      {"id": 3, "team_id": 2, "name": "Office Garage", "street": "Industriestrasse", "street_number": "1", "zipcode": "10117",
       "town": "Berlin", "radius": 60, "capacity_max": 3, "center": {"lat": 52.5110, "lng": 13.3900}},
      {"id": 4, "team_id": 3, "name": "Riverside", "street": "Uferweg", "street_number": "9", "zipcode": "12435",
       "town": "Berlin", "radius": 40, "capacity_max": 2, "center": {"lat": 52.4930, "lng": 13.4540}}
     ],
     "cars": [
      {"id": 1, "team_id": 1, "parking_id": 1, "license": "B-CF 101", "label": "Compact EV", "vehicle_type": "car",
       "description": "Electric compact car", "fuel": 82, "ev_charging": "off", "has_fuel_charge_card": true,
       "private_bookings_allowed": true, "commercial_bookings_allowed": true, "minimum_age_insurance_requirement": 21,
       "image": {"url": "{base}/images/car-1.png"}, "exchange_type": "station",
       "location": {"id": 1, "name": "Main Station", "kind": "last_known", "lat": 52.5251, "lng": 13.3694, "parking_id": 1},
       "insurances": [{"id": 1, "kind": "fully_comprehensive", "title": "Fully comprehensive",
        "deductible_value": {"currency": "EUR", "cents": 50000, "formatted": "500,00 €"}}],
       "legal_documents": [{"title": "Vehicle terms", "url": "{base}/docs/car-1-terms.pdf"}],
       "car_features": [{"id": 1, "name": "Navigation", "category": "comfort"}, {"id": 2, "name": "Child seat", "category": "safety"}],
       "_tariffs": {"private": 1, "business": 2},
       "_car_state": {"central_lock": "locked", "immobilizer": "locked", "doors": "closed", "ignition": "off",
        "keyfob": "in", "fuel": 82, "mileage": 15230.0, "updated_at": "@-1h"},
       "_device_data": {"no_hardware": {}, "supports_remote_lock": true, "supports_remote_unlock": true,
        "supports_intermediate_lock": true, "supports_ble_connection": false, "requires_client_location": true,
        "supports_change_booking_usage_type": true}},
      {"id": 2, "team_id": 1, "parking_id": 2, "license": "EB-07", "label": "City e-bike", "vehicle_type": "bike",
       "fuel": 64, "private_bookings_allowed": true, "commercial_bookings_allowed": false,
       "location": {"id": 2, "name": "Old Town", "kind": "last_known", "lat": 52.5170, "lng": 13.4020, "parking_id": 2},
       "_tariffs": {"private": 3},
       "_car_state": {"central_lock": "locked", "mileage": 1234.0, "updated_at": "@-2h"},
       "_device_data": {"no_hardware": {}, "supports_remote_lock": true, "supports_remote_unlock": true, "supports_intermediate_lock": true}},
      {"id": 3, "team_id": 2, "parking_id": 3, "license": "B-OP 303", "label": "Estate car", "vehicle_type": "car",
       "fuel": 55, "private_bookings_allowed": false, "commercial_bookings_allowed": true,
       "location": {"id": 3, "name": "Office Garage", "kind": "last_known", "lat": 52.5110, "lng": 13.3900, "parking_id": 3},
       "_tariffs": {"business": 2},
       "bookable_extras": [{"id": 1, "name": "Child seat", "description": "A child seat for 9 to 18 kg, fitted before the trip.",
        "tariff": {"id": 4, "title": "Child seat", "base_fee": {"currency": "EUR", "cents": 500, "formatted": "5,00 €", "vat_rate": 19}}}],
       "_car_state": {"central_lock": "unlocked", "immobilizer": "unlocked", "mileage": 40210.0, "updated_at": "@-30m"},
       "_return_requirements": {"areas": [
        {"center": {"name": "Office Garage", "lat": 52.5110, "lng": 13.3900, "parking_id": 3}, "max_distance": 60},
        {"center": {"name": "Main Station", "lat": 52.5251, "lng": 13.3694, "parking_id": 1}, "max_distance": 80}]},
       "_device_data": {"no_hardware": {}, "supports_remote_lock": true, "supports_remote_unlock": true, "supports_intermediate_lock": true}},
      {"id": 4, "team_id": 3, "parking_id": 4, "license": "B-RS 404", "label": "Riverside van", "vehicle_type": "car",
       "fuel": 70, "private_bookings_allowed": true, "commercial_bookings_allowed": false,
       "location": {"id": 4, "name": "Riverside", "kind": "last_known", "lat": 52.4930, "lng": 13.4540, "parking_id": 4},
       "_tariffs": {"private": 1},
       "_car_state": {"central_lock": "locked", "mileage": 9000.0, "updated_at": "@-5h"},
       "_device_data": {"no_hardware": {}}},
      {"id": 5, "team_id": 1, "parking_id": 1, "license": "B-BX 505", "label": "Box car", "vehicle_type": "car",
       "description": "Car with a Bluetooth box", "fuel": 76, "private_bookings_allowed": true, "commercial_bookings_allowed": true,
       "location": {"id": 5, "name": "Main Station", "kind": "last_known", "lat": 52.5251, "lng": 13.3694, "parking_id": 1},
       "_tariffs": {"private": 1, "business": 2},
       "_car_state": {"central_lock": "locked", "immobilizer": "locked", "ignition": "off", "fuel": 76, "mileage": 48210.0, "updated_at": "@-1h"},
       "_return_requirements": {"ignition": "off", "fuel": 20,
        "areas": [{"center": {"name": "Main Station", "lat": 52.5251, "lng": 13.3694, "parking_id": 1}, "max_distance": 80}]},
       "_device_data": {"landerel": {"user_id": "fleet-user-1", "reservation_id": "1000", "application_secret": "fleet-app-key"},
        "supports_ble_connection": true, "supports_client_unlock": true, "supports_client_lock": true,
        "supports_remote_unlock": true, "supports_remote_lock": true, "supports_intermediate_lock": true,
        "supports_state_replay": true, "replay_secret": "box-replay-secret"}},
      {"id": 6, "team_id": 2, "parking_id": 3, "license": "PB-06", "label": "Pool bike", "vehicle_type": "bike",
       "description": "Bike with a Bluetooth lock", "private_bookings_allowed": false, "commercial_bookings_allowed": true,
       "location": {"id": 6, "name": "Office Garage", "kind": "last_known", "lat": 52.5110, "lng": 13.3900, "parking_id": 3},
       "_tariffs": {"business": 2},
       "_car_state": {"central_lock": "locked", "mileage": 310.0, "updated_at": "@-3h"},
       "_device_data": {"omni_bike": {"mac_address": "C0:FF:EE:00:06:06", "secret": "pool-bike-secret"},
        "supports_ble_connection": true, "supports_client_unlock": true,
        "supports_state_replay": true, "replay_secret": "bike-replay-secret"}}
     ],
     "bookings": [
      {"id": 1, "user_id": 1, "team_id": 1, "car_id": 1, "state": "not_yet_started", "is_private": true,
       "from": "@+10m", "until": "@+3h", "planned_distance": 40.0, "updated_at": "@-1d"},
      {"id": 2, "user_id": 1, "team_id": 1, "car_id": 1, "state": "not_yet_started", "is_private": true,
       "from": "@+2d", "until": "@+2d+4h", "planned_distance": 120.0, "updated_at": "@-1d"},
      {"id": 3, "user_id": 1, "team_id": 2, "car_id": 3, "state": "running", "is_private": false,
       "from": "@-1h", "until": "@+2h", "started_at": "@-55m", "start_mileage": 40180.0, "cost_center": {"id": 1, "name": "Sales"},
       "booked_extras": [{"id": 1, "name": "Child seat", "description": "A child seat for 9 to 18 kg, fitted before the trip.",
        "tariff": {"id": 4, "title": "Child seat", "base_fee": {"currency": "EUR", "cents": 500, "formatted": "5,00 €", "vat_rate": 19}}}],
       "updated_at": "@-55m"},
      {"id": 4, "user_id": 1, "team_id": 1, "car_id": 2, "state": "finished", "is_private": true,
       "from": "@-3d", "until": "@-3d+2h", "started_at": "@-3d", "ended_at": "@-3d+1h", "start_mileage": 1200.0,
       "end_mileage": 1234.0, "updated_at": "@-3d+1h"},
      {"id": 5, "user_id": 1, "team_id": 2, "car_id": 3, "state": "cancelled", "is_private": false,
       "from": "@-5d", "until": "@-5d+3h", "updated_at": "@-6d"},
      {"id": 6, "user_id": 2, "team_id": 1, "car_id": 1, "state": "not_yet_started", "is_private": true,
       "from": "@+5h", "until": "@+7h", "updated_at": "@-2d"},
      {"id": 7, "user_id": 1, "team_id": 1, "car_id": 5, "state": "not_yet_started", "is_private": true,
       "from": "@+5m", "until": "@+3h", "planned_distance": 30.0, "updated_at": "@-1d"}
     ],
     "booking_actions": [
      {"id": 1, "booking_id": 3, "name": "Open key box", "executable_from": "@-1h", "enforce_qr_code": true},
      {"id": 2, "booking_id": 1, "name": "Open key box", "executable_from": "@+10m", "enforce_qr_code": true}
     ],
     "drivers_logs": [
      {"id": 1, "booking_id": 4, "from": "@-3d", "until": "@-3d+40m", "km_start": 1200.0, "km_end": 1220.0, "distance": 20.0,
       "route": "Old Town - Main Station", "incomplete": true},
      {"id": 2, "booking_id": 4, "from": "@-3d+40m", "until": "@-3d+1h", "km_start": 1220.0, "km_end": 1234.0, "distance": 14.0,
       "kind": "official", "purpose": "Client visit", "route": "Main Station - Old Town", "incomplete": false},
      {"id": 3, "booking_id": 3, "from": "@-55m", "until": "@-20m", "km_start": 40180.0, "km_end": 40210.0, "distance": 30.0,
       "route": "Office - Airport", "incomplete": true}
     ],
     "damage_categories": [
      {"id": 1, "name": "Exterior", "image": {"url": "{base}/images/damage-exterior.png"},
       "locations": [{"id": 1, "name": "Front bumper", "x": 500, "y": 50, "category_id": 1},
                     {"id": 2, "name": "Rear bumper", "x": 500, "y": 950, "category_id": 1}]},
      {"id": 2, "name": "Interior", "image": {"url": "{base}/images/damage-interior.png"},
       "locations": [{"id": 3, "name": "Driver seat", "x": 350, "y": 450, "category_id": 2}]}
     ],
     "damages": [
      {"id": 1, "car_id": 1, "booking_id": null, "title": "Scratch on the front bumper", "description": "About 5 cm",
       "kind": "other", "location_record": {"id": 1, "name": "Front bumper", "x": 500, "y": 50, "category_id": 1},
       "images": [], "created_at": "@-20d", "reported_at": "@-20d"}
     ],
     "payin_sources": [
      {"id": 1, "user_id": 1, "type": "card", "primary": true, "availability": "available", "_organization_id": 1},
      {"id": 2, "user_id": 1, "type": "sepa_debit", "primary": false, "availability": "available", "_organization_id": 1},
      {"id": 3, "user_id": 1, "type": "paypal", "primary": false, "availability": "unavailable",
       "reason_for_unavailability": "The PayPal authorisation has expired.", "_organization_id": 2}
     ],
     "coupons": [
      {"code": "WELCOME10", "label": "Welcome credit", "value_cents": 1000, "valid_until": "@+30d", "auto_apply": true},
      {"code": "LOYAL15", "label": "Loyalty credit", "value_cents": 1500, "valid_until": "@+60d", "auto_apply": true},
      {"code": "EXPIRED5", "label": "Old credit", "value_cents": 500, "valid_until": "@-1d", "auto_apply": true}
     ],
     "buyable_coupons": [
      {"id": 1, "label": "City credit 20", "value_cents": 2000, "price_cents": 1800}
     ],
     "wallet": [
      {"user_id": 1, "code": "LOYAL15", "leftover_cents": 800}
     ],
     "notifications": [
      {"id": 1, "user_id": 1, "name": "incomplete_drivers_logs", "title": "Drivers' logs",
       "message": "Please classify your open drivers' log entries.", "team_id": 1},
      {"id": 2, "user_id": 1, "name": "action_create_booking", "title": "A car is waiting",
       "message": "The compact EV at Main Station is free now.", "url": "{base}/cars/1/book", "team_id": 1, "car_id": 1},
      {"id": 3, "user_id": 2, "name": "email_unconfirmed", "title": "Confirm your e-mail", "message": "Check your inbox."},
      {"id": 4, "user_id": 1, "name": "payins_not_configured", "title": "Payment methods",
       "message": "Your PayPal authorisation has expired. Please check your payment methods.", "team_id": 1},
      {"id": 5, "user_id": 1, "title": "Winter tyres", "message": "All City Fleet cars now run on winter tyres.", "team_id": 1}
     ],
     "static_links": [
      {"id": 1, "code": "QR-CAR-1", "name": "action_create_booking", "title": "Book this car", "team_id": 1, "car_id": 1},
      {"id": 2, "code": "QR-KEYBOX-1", "name": "booking_action", "title": "Key box", "team_id": 2, "booking_action_id": 1}
     ],
     "temporary_tokens": [
      {"token": "magic-demo-token", "user_id": 1, "expires_at": "@+1d"},
      {"token": "magic-expired-token", "user_id": 1, "expires_at": "@-1h"}
     ],
     "legal_documents": [
      {"id": 1, "_owner": "team:1", "kind": "terms", "title": "City Fleet terms of use", "url": "{base}/legal/team-1/terms"},
      {"id": 2, "_owner": "team:1", "kind": "privacy", "title": "City Fleet privacy policy", "url": "{base}/legal/team-1/privacy"},
      {"id": 3, "_owner": "team:2", "kind": "terms", "title": "Office Pool terms of use", "url": "{base}/legal/team-2/terms"},
      {"id": 4, "_owner": "app:com.mobilityinternational.classic.client103", "kind": "terms", "title": "App terms", "url": "{base}/legal/app/terms"},
      {"id": 5, "_owner": "app:com.mobilityinternational.classic.client103", "kind": "privacy", "title": "App privacy policy", "url": "{base}/legal/app/privacy"},
      {"id": 6, "_owner": "app:com.mobilityinternational.classic.client103", "kind": "open_source", "title": "Open-source licences", "url": "{base}/legal/app/licences"}
     ],
     "penalties": [
      {"id": 1, "team_id": 1, "title": "Late cancellation", "description": "Cancelling less than 24 hours before the start",
       "value_cents": 500, "reason": "cancelled_booking", "_payload": {"maximum_duration_to_start": "PT24H"}},
      {"id": 2, "team_id": 1, "title": "Late return", "description": "Returning the vehicle late",
       "value_cents": 1000, "reason": "delayed_vehicle_return", "_payload": {"minimum_delayed_duration": "PT15M"}},
      {"id": 3, "team_id": 2, "title": "Late cancellation", "description": "Cancelling less than 2 hours before the start",
       "value_cents": 1500, "reason": "cancelled_booking", "_payload": {"maximum_duration_to_start": "PT2H"}}
     ],
     "driver_license_verifications": [
      {"id": 1, "user_id": 1, "team_id": 1, "status": "declined", "created_at": "@-10d"},
      {"id": 2, "user_id": 2, "team_id": 1, "status": "declined", "created_at": "@-30d"},
      {"id": 3, "user_id": 2, "team_id": 1, "status": "declined", "created_at": "@-20d"},
      {"id": 4, "user_id": 2, "team_id": 1, "status": "declined", "created_at": "@-10d"}
     ],
     "carpools": [
      {"id": 1, "team_id": 2, "name": "Office commute", "direction": "to_work_trip", "_member_ids": [1], "_driver_id": 1,
       "pending_users": [{"id": 2, "name": "Sam Second", "phone": "+49 170 7654321", "message": "Could you pick me up on Monday?",
        "user_role": "pending_single_trip", "location": {"address": "Torstrasse 10, 10119 Berlin", "lat": 52.5290, "lng": 13.4010}}]},
      {"id": 2, "team_id": 2, "name": "Evening ride home", "direction": "return_trip", "_member_ids": [2], "_driver_id": 2,
       "pending_users": []}
     ],
     "families": [
      {"id": 1, "team_id": 1, "name": "The Drivers", "_member_ids": [1],
       "organizer": {"id": 1, "user_id": 1, "first_name": "Dana", "last_name": "Driver", "full_name": "Dana Driver"},
       "members": [{"id": 1, "user_id": 1, "first_name": "Dana", "last_name": "Driver", "full_name": "Dana Driver"}],
       "invite_url": "{base}/families/1/invite", "invite_description": "Invite your family to drive with City Fleet.",
       "benefits_description": "Family members book at your private rates."}
     ],
     "app_versions": [
      {"os": "android", "min_supported": 101000, "latest": 101032, "url": "market://details?id=de.torralix.fleetbutler"}
     ]
    }
    """;
}
